/*
 * Shows a paged, searchable list of bookable facilities from the booking API and opens a detail
 * dialog or a provider screen for a chosen one. fetchFacilities requests the current page for the
 * current search query. Its Retrofit callback does not touch the list; it wraps the outcome in a
 * sticky FacilityListResult posted on EventBus, which onFacilitiesListEvent uses to fill the
 * shared facilities list, switch to empty, error or not-found layouts, or show a toast. The scroll
 * listener, the callback and the event handler share currentPage, hasMorePages and pagination, and
 * both refresh and search submit reset to page 1 before fetching.
 */
package com.vellaza.bookinglib.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.BookingApi;
import com.vellaza.baselib.listener.OnFacilitySelectedListener;
import com.vellaza.baselib.model.Pagination;
import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.FacilitiesListModel;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.adapter.FacilitiesAdapter;
import com.vellaza.bookinglib.fragment.FacilityDetailDialog;
import com.vellaza.bookinglib.holder.FacilityListResult;
import com.vellaza.language.manager.LanguageManager;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacilitiesListActivity extends BaseActivity implements SearchView.OnQueryTextListener, OnFacilitySelectedListener {

    /**
     * Assigned in the constructor and used only by fetchFacilities.
     */
    private BookingApi apiService;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FacilitiesAdapter facilitiesAdapter;
    private String serviceProviderLabel;
    private String facilityLabel;

    /**
     * Handed to the adapter when it is built and never replaced afterwards; it is cleared or
     * appended in place, and each change is followed by an adapter notify call. It must stay an
     * ArrayList because of the cast in initViews.
     */
    private List<Facility> facilities;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * One-based page sent with the next request; each response replaces it with the server's
     * current page, or with 1 when no pagination is known.
     */
    private int currentPage = 1;
    private int lastVisiblePosition;
    /**
     * Set true by the callback while the adapter holds fewer items than the server total, and set
     * false by the scroll listener when it asks for the next page, so scrolling starts no further
     * page request until a response arrives.
     */
    private boolean hasMorePages;
    /**
     * Read by getLayoutId and set to true only on a 404 result.
     */
    private boolean notFound;

    private LinearLayout emptyErrorLayout;
    private LinearLayout errorLayout;
    private ApplicationTextView responseMessageView;
    private ImageView responseStatusIcon;
    private ApplicationButton allFormsButton;

    /**
     * Null until the first submitted search, then sent with every request, including refreshes and
     * later pages.
     */
    private String searchQuery;

    /**
     * Replaced only by a successful response with a body, so otherwise it keeps the previous
     * response's value.
     */
    private Pagination pagination;

    public FacilitiesListActivity() {
        // The API is resolved at construction, before onCreate triggers the first request.
        apiService = ApiProvider.getBookingApi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home is shown as an up button, and onOptionsItemSelected handles it with onBackPressed.
        drawerHelper.getToggle().setIndicatorEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.booking));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The module id is set before initViews and the first fetchFacilities call.
        setModuleId(14L);
        initViews();
        // The first request uses page 1 and a null search query.
        fetchFacilities();
    }

    @Override
    protected int getLayoutId() {
        // At creation notFound is false, so the list layout is used; onFacilitiesListEvent calls
        // this again after a 404.
        if (notFound) {
            return R.layout.activity_not_found;
        }
        else {
            return R.layout.activity_facilities_list;
        }
    }

    private void initViews() {
        // Kept in the base field and sent with every request.
        locale = LanguageManager.getInstance().getLocale();

        recyclerView = findViewById(R.id.rvFacilities);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        errorLayout = findViewById(R.id.llErrorLayout);
        emptyErrorLayout = findViewById(R.id.llEmptyErrorLayout);
        responseMessageView = findViewById(R.id.txtResponseMessage);
        responseStatusIcon = findViewById(R.id.icResponseStatus);
        allFormsButton = findViewById(R.id.btnAllForms);

        StateListDrawable buttonDrawable = ButtonDrawableFactory.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        allFormsButton.setBackground(buttonDrawable);

        facilities = new ArrayList<>();
        // The same list instance is given to the adapter, so later changes to facilities only need
        // notify calls.
        facilitiesAdapter = new FacilitiesAdapter(FacilitiesListActivity.this, (ArrayList<Facility>) facilities);
        facilitiesAdapter.setFacilityClickListener(this);
        recyclerView.setAdapter(facilitiesAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over from page 1 with an empty list and keeps the current search
                // query.
                currentPage = 1;
                facilities.clear();
                facilitiesAdapter.notifyDataSetChanged();
                fetchFacilities();
                // The pull spinner is hidden at once; the adapter footer set by setLoadingState
                // shows the request in progress instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Example: hasMorePages true, total_count 45, last visible position 19; since
                    // 19 < 45, the flag is cleared, currentPage goes from 1 to 2 and one request
                    // is made.
                    if (hasMorePages && pagination != null && lastVisiblePosition < pagination.getTotal_count()) {
                        hasMorePages = false;
                        currentPage++;
                        fetchFacilities();
                    }
                }
            }
        });
    }

    private void fetchFacilities() {
        // setLoadingState(true) is called before the request and setLoadingState(false) when it
        // finishes, on both success and failure. The flag is passed straight to the adapter's
        // footer visibility.
        setLoadingState(true);
        // Auth header in the form "Token token=<token>,mobile_number=<number>", rebuilt from the
        // session on each request.
        String token = "Token token=" + sessionPreferences.getToken() + ",mobile_number=" + sessionPreferences.getMobileNumber();
        // A kept answer of an earlier request, or of a closed screen, is superseded by this one.
        EventBus.getDefault().removeStickyEvent(FacilityListResult.class);
        // currentPage and searchQuery are read when the call is built, so changes made while it is
        // in flight do not affect it.
        Call<FacilitiesListModel> callFetchFacilitiesList = apiService.getFacilitiesList(token, locale, currentPage, searchQuery);
        callFetchFacilitiesList.enqueue(new Callback<FacilitiesListModel>() {
            @Override
            public void onResponse(Call<FacilitiesListModel> call, Response<FacilitiesListModel> response) {
                setLoadingState(false);

                // Stays null on a non-success status or an empty body, and the handler then treats
                // the result as a failed request.
                List<Facility> facilitiesList = null;

                boolean isFacilityFieldPopulated = false;

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        facilitiesList = response.body().getFacilities();
                        pagination = response.body().getPagination();
                        // The labels are kept in fields for showBookingDetail and
                        // openProviderList.
                        facilityLabel = response.body().getFacilityLabel();
                        serviceProviderLabel = response.body().getServiceProviderLabel();
                        isFacilityFieldPopulated = response.body().getHasFacility();
                        toolbar.setTitle(("" + facilityLabel).toUpperCase());
                    }
                }

                // Example: 20 items in the adapter and total_count 45 gives 20 < 45, so more pages
                // may be loaded.
                if (pagination != null && facilitiesAdapter.getItemCount() < pagination.getTotal_count()) {
                    hasMorePages = true;
                }

                currentPage = pagination != null ? pagination.getCurrent_page() : 1;

                // Results are delivered through EventBus rather than handled here. The sticky
                // event is kept while the activity is stopped and reaches onFacilitiesListEvent
                // once it registers again in onStart.
                EventBus.getDefault().postSticky(new FacilityListResult(facilitiesList, response.code(), currentPage, isFacilityFieldPopulated));
            }

            @Override
            public void onFailure(Call<FacilitiesListModel> call, Throwable t) {
                setLoadingState(false);
                // A null list with status 0 marks a request that got no HTTP response.
                EventBus.getDefault().postSticky(new FacilityListResult(null, 0, currentPage, false));
            }
        });
    }

    /**
     * Because the event is sticky, a result posted before registration is delivered as soon as
     * onStart registers.
     */
    @Subscribe(sticky = true)
    public void onFacilitiesListEvent(FacilityListResult facilityListResult) {
        // Removed straight away so the same result is not delivered again at the next onStart.
        EventBus.getDefault().removeStickyEvent(facilityListResult);
        // Code 0 is the value posted from onFailure.
        // A successful status without a body carries no list and counts as a failed request.
        if ((facilityListResult.getStatusCode() == 200 || facilityListResult.getStatusCode() == 201) && facilityListResult.getFacilities() != null) {
            if (facilityListResult.getFacilities().size() > 0) {
                emptyErrorLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                setProgressVisible(true);

                // currentPage here is the field set by the callback from the server's pagination,
                // not the page number in the event.
                if (currentPage == 1) {
                    facilities.addAll(facilityListResult.getFacilities());
                    facilitiesAdapter.notifyDataSetChanged();
                } else {
                    // Later pages are appended one by one, skipping facilities already present by
                    // Facility.equals. Example: 20 items plus a page of 20 with one repeat adds 19
                    // at positions 20 to 38.
                    for (Facility facility : facilityListResult.getFacilities()) {
                        if (!facilities.contains(facility)) {
                            facilities.add(facility);
                            facilitiesAdapter.notifyItemInserted(facilities.size() - 1);
                        }
                    }
                }

            } else if (facilityListResult.getFacilities().size() <= 0 && facilityListResult.getPageNumber() == 1) {
                // hasFacility decides between the empty-result layout and the nothing-added state.
                if (facilityListResult.hasFacility()) {
                    emptyErrorLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    setProgressVisible(false);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    // Logged-in users get only the hidden list here; the nothing-added message
                    // with a back button appears only when the session is not logged in.
                    if (!sessionPreferences.isLoggedIn()) {
                        errorLayout.setVisibility(View.VISIBLE);
                        responseStatusIcon.setImageResource(R.drawable.ic_empty_state);
                        responseMessageView.setText(getResources().getString(R.string.nothing_added_here_yet));
                        allFormsButton.setText(getResources().getString(R.string.back));
                        allFormsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                    }
                }
            }
        } else if (facilityListResult.getStatusCode() == 401) {
            // Handled by the base activity.
            handleUnauthorized();
        } else if (facilityListResult.getStatusCode() == 404) {
            // getLayoutId reads notFound, so the flag must be set before setContentView for
            // the not-found layout to be chosen.
            notFound = true;
            setContentView(getLayoutId());
            // The base views are bound again after the new layout is inflated.
            initBaseViews();
        } else if (facilityListResult.getStatusCode() == 0) {
            // Status 0 is the onFailure result, shown as a connectivity message.
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            // Any other status ends here, including 200 or 201 with a null list.
            Toast.makeText(this, getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop; a response that arrives while the activity
        // is stopped stays sticky and is delivered when it registers here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before the base onStop so no events reach the activity while it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onFacilitySelected(Object entity) {
        // The listener passes an Object, so the caller must supply a Facility or the cast throws.
        Facility facility = (Facility) entity;
        showBookingDetail(facility);
    }

    public void showBookingDetail(Facility facility) {
        FacilityDetailDialog fragment = new FacilityDetailDialog();
        Bundle bundle = new Bundle();
        // The dialog reads the facility and the label from these argument keys.
        bundle.putParcelable("facility", facility);
        bundle.putString("facility_label", facilityLabel);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "BookingDetailFragment");
    }

    /**
     * Passes the facility, both labels from the last response and the chosen duration to the
     * provider screen, flagged as opened from this list.
     */
    public void openProviderList(Facility facility, DurationMap durationMap) {
        Intent intent = new Intent(FacilitiesListActivity.this, FacilityProviderActivity.class);
        intent.putExtra("facility", facility);
        intent.putExtra("facility_label", facilityLabel);
        intent.putExtra("provider_label", serviceProviderLabel);
        intent.putExtra("selectedDuration", durationMap);
        intent.putExtra("isFromFacilityList", true);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_info) {
            Intent intent = new Intent(FacilitiesListActivity.this, BookingHistoryActivity.class);
            // SINGLE_TOP reuses the history screen if it is already on top instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection reaches the base class.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_booking, menu);
        menu.findItem(R.id.menu_info).setVisible(true);
        MenuItem searchItem = menu.findItem(R.id.facility_search);
        searchItem.setVisible(true);

        // A text view shown in the toolbar opens the same history screen as menu_info.
        ApplicationTextView applicationTextView = new ApplicationTextView(FacilitiesListActivity.this);
        applicationTextView.setText(getResources().getString(R.string.booking_order_history));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 5;
        applicationTextView.setTextSize(12);
        applicationTextView.setLayoutParams(params);
        applicationTextView.setBackground(getResources().getDrawable(R.drawable.toolbar_history_background));
        applicationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FacilitiesListActivity.this, BookingHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        // The action view goes to the item at position 1 in menu_booking, chosen by position and
        // not by id.
        menu.getItem(1).setActionView(applicationTextView);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // Styles the text field nested inside the SearchView's own layout
        try {
            // Walks child positions 0, 2, 1, 0 of the SearchView layout to reach its text field;
            // if the layout differs, the cast or lookup throws and only the styling is skipped.
            LinearLayout searchPlate = (LinearLayout) searchView.getChildAt(0);
            LinearLayout llSearchBar = (LinearLayout) searchPlate.getChildAt(2);
            LinearLayout llSearchBarBar = (LinearLayout) llSearchBar.getChildAt(1);
            SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) llSearchBarBar.getChildAt(0);
            searchTextView.setHintTextColor(getResources().getColor(R.color.background_secondary));
            searchTextView.setTextColor(getResources().getColor(R.color.background_tertiary));
            // The font is loaded from assets each time the menu is created.
            searchTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf"));
            // Suggestions are turned off for the search field.
            searchTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setQueryHint(getResources().getString(R.string.product_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    public void setLoadingState(boolean loadingState) {
        if (this.facilitiesAdapter != null) {
            // The flag only toggles the adapter footer; the item at the last data position is then
            // redrawn so the change shows.
            this.facilitiesAdapter.setFooterVisible(loadingState);
            if (this.facilities != null) {
                this.facilitiesAdapter.notifyItemChanged(this.facilities.size() - 1);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A non-null query replaces the search and reloads from page 1 with an empty list.
        if (query != null) {
            searchQuery = query;
            currentPage = 1;
            facilities.clear();
            facilitiesAdapter.notifyDataSetChanged();
            fetchFacilities();
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView; searches run only on submit.
        return false;
    }
}
