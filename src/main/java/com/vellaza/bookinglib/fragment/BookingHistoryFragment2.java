/*
 * Shows one type of booking history, taken from the "booking_history_type" argument, as a paged
 * list. loadBookings requests one page through Retrofit, and its callback posts a sticky
 * BookingListResult on EventBus rather than touching views. onBookingListEvent, registered between
 * onStart and onStop, skips results for other types, appends bookings it does not hold yet, and
 * picks the list, the empty state or an error by status code. The fields pageNumber, pagination
 * and canLoadMore are shared by the scroll listener, pull-to-refresh and both callbacks. Scrolling
 * fetches the next page while fewer bookings are loaded than the server's total, refresh starts
 * again at page 1, and a failed later page steps pageNumber back.
 */
package com.vellaza.bookinglib.fragment;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BookingApi;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.baselib.util.SessionPreferences;
import com.vellaza.baselib.model.Pagination;
import com.vellaza.baselib.model.booking_model.Booking;
import com.vellaza.baselib.model.booking_model.BookingHistoryModel;
import com.vellaza.baselib.ui.LoadingHelper;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.adapter.BookingHistoryAdapter;
import com.vellaza.bookinglib.holder.BookingListResult;
import com.vellaza.language.manager.LanguageManager;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingHistoryFragment2 extends Fragment {

    private RecyclerView recyclerView;

    LinearLayoutManager layoutManager;
    /**
     * The same list object is handed to the adapter; after setupViews it is only cleared or
     * appended to, never replaced.
     */
    List<Booking> bookings;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private Context context;
    private SessionPreferences sessionPreferences;

    private LinearLayout errorLayout;
    private ImageView responseStatusIcon;
    private ApplicationTextView responseMessage;
    private ApplicationButton allFormsButton;

    private String historyType;

    private SwipeRefreshLayout swipeRefreshLayout;

    private BookingApi bookingApi = ApiProvider.getBookingApi();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The fragment must be created with arguments; this value selects which history is
        // requested and which events are kept.
        this.historyType = this.getArguments().getString("booking_history_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_history, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            // Fetches the current page again each time the fragment becomes visible, on top of the
            // first load made in setupViews. Before the view exists, setupViews makes that load.
            loadBookings(this.pageNumber);
        }
    }

    private void setupViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        errorLayout = view.findViewById(R.id.llErrorLayout);
        responseStatusIcon = view.findViewById(R.id.icResponseStatus);
        responseMessage = view.findViewById(R.id.txtResponseMessage);
        allFormsButton = view.findViewById(R.id.btnAllForms);
        // The button background is built from the primary color.
        StateListDrawable stateListDrawable = ButtonDrawableFactory.createStateListDrawable(getResources().getColor(
                R.color.primary_color_one));
        allFormsButton.setBackground(stateListDrawable);
        sessionPreferences = new SessionPreferences(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        // Setting page 1 before the first load makes loadBookings show the full-screen loader, not
        // the adapter footer, which does not exist yet.
        this.pageNumber = 1;
        this.bookings = new ArrayList<>();
        // The result cannot reach the views before onStart registers the fragment, and by then the
        // adapter below has been set.
        this.loadBookings(this.pageNumber);


        recyclerView = view.findViewById(R.id.rvBookingHistory);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookingHistoryAdapter(getActivity(), bookings, this.historyType);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger loading.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (canLoadMore) {
                        // Nothing more is fetched until one response has supplied pagination, and
                        // fetching stops once the loaded bookings reach the server's total count.
                        if (pagination != null && bookings.size() < pagination.getTotal_count()) {
                            // Cleared before the request, so later scroll events send no second
                            // request for the same page until a callback sets it again; with 20 of
                            // 25 bookings loaded on page 1, page 2 is requested once.
                            canLoadMore = false;
                            pageNumber += 1;
                            loadBookings(pageNumber);
                        }
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before page 1 is fetched again, so the rows that come back
                // replace the old ones and are not judged duplicates of them. The adapter is
                // notified at once, so no layout or scroll reaches the rows that are gone.
                bookings.clear();
                adapter.notifyDataSetChanged();
                // The pull indicator is hidden at once; because pageNumber becomes 1, loadBookings
                // shows the full-screen loader instead.
                swipeRefreshLayout.setRefreshing(false);
                pageNumber = 1;
                loadBookings(pageNumber);
            }
        });
    }

    BookingHistoryAdapter adapter;
    int pageNumber = 1;
    Pagination pagination;
    /**
     * False until the first callback, so no scroll can fetch before a page has answered.
     */
    boolean canLoadMore;

    /**
     * The loader choice reads the field pageNumber, not the argument; every caller sets the field
     * to the page it passes before calling.
     */
    public void loadBookings(int pageNumber) {
        if (this.pageNumber == 1) {
            LoadingHelper.show(getActivity());
        } else {
            this.setFooterVisible(true);
        }
        String locale = LanguageManager.getInstance().getLocale();
        // The header is "Token token=" plus the token, then ",mobile_number=" plus the number.
        String authentication = "Token token=" + sessionPreferences.getToken() + "," + "mobile_number=" + sessionPreferences.getMobileNumber();
        // A kept answer of an earlier request, or of a closed tab, is superseded by this one.
        EventBus.getDefault().removeStickyEvent(BookingListResult.class);

        bookingApi.getBookingHistory(authentication, locale, this.historyType, pageNumber).enqueue(new Callback<BookingHistoryModel>() {
            @Override
            public void onResponse(Call<BookingHistoryModel> call, Response<BookingHistoryModel> response) {
                // The field is read again when the answer arrives, so the loader or footer that
                // was shown for that page is hidden.
                if (BookingHistoryFragment2.this.pageNumber == 1) {
                    LoadingHelper.hide();
                } else {
                    BookingHistoryFragment2.this.setFooterVisible(false);
                }


                // Stays null on an unsuccessful response; the handler reads bookings only when the
                // code is 200.
                List<Booking> bookings = null;
                if (response.isSuccessful()) {
                    bookings = response.body().getBookings();
                    BookingHistoryFragment2.this.pagination = response.body().getPagination();
                }

                if(BookingHistoryFragment2.this.pagination != null) {

                    // If the adapter already holds the total, such as 12 of 12, canLoadMore stays
                    // false and paging ends.
                    if (BookingHistoryFragment2.this.adapter.getItemCount() < pagination.getTotal_count()) {
                        BookingHistoryFragment2.this.canLoadMore = true;
                    }
                }

                // Follows the server's current page; with no pagination yet it falls back to 1, so
                // the next load again uses the full-screen loader.
                BookingHistoryFragment2.this.pageNumber = BookingHistoryFragment2.this.pagination != null ? BookingHistoryFragment2.this.pagination.getCurrent_page() : 1;

                // The result goes out through the event bus and not straight to the views, so it
                // is delivered on the main thread while the fragment is registered between onStart
                // and onStop; a sticky result that lands while stopped is delivered on onStart.
                EventBus.getDefault().postSticky(new BookingListResult(bookings, response.code(), BookingHistoryFragment2.this.pageNumber, BookingHistoryFragment2.this.historyType));
            }

            @Override
            public void onFailure(Call<BookingHistoryModel> call, Throwable t) {
                if (BookingHistoryFragment2.this.pageNumber == 1) {
                    LoadingHelper.hide();
                } else {
                    BookingHistoryFragment2.this.setFooterVisible(false);
                    // The failed later page (the argument) can be requested again by the next scroll.
                    BookingHistoryFragment2.this.pageNumber = pageNumber - 1;
                    BookingHistoryFragment2.this.canLoadMore = true;
                }
                // Code 0 tells the handler that no response came back; the page carried is the one
                // that was requested.
                EventBus.getDefault().postSticky(new BookingListResult(null,0, pageNumber, BookingHistoryFragment2.this.historyType));

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookingListEvent(BookingListResult bookingListResult) {
        // Both history tabs listen for this event; answers requested for another type are not ours.
        if (!this.historyType.equals(bookingListResult.getHistoryType())) {
            return;
        }
        // The consumed event is removed so the next onStart does not deliver it again.
        EventBus.getDefault().removeStickyEvent(bookingListResult);
        if (bookingListResult.getStatusCode() == 200) {
            for (Booking booking : bookingListResult.getBookings()) {
                // contains relies on Booking.equals; rows fetched again, for example by the reload
                // in setUserVisibleHint, are skipped rather than added twice.
                if (!this.bookings.contains(booking))
                this.bookings.add(booking);
            }

            adapter.notifyDataSetChanged();
            // An empty page 1 shows the empty state, while an empty later page leaves the existing
            // list on screen.
            if (bookingListResult.getBookings().size() > 0 || bookingListResult.getPageNumber() != 1) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                swipeRefreshLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                responseStatusIcon.setImageResource(R.drawable.ic_empty_state);
                responseMessage.setText(getResources().getString(R.string.no_bookings_made_by_you));
                allFormsButton.setVisibility(View.GONE);
            }

        } else if (bookingListResult.getStatusCode() == 401) {
            // Unauthorized responses leave the view unchanged.
        } else if (bookingListResult.getStatusCode() == 0 && bookingListResult.getPageNumber() != 1) {
            // A failed later page keeps the list already shown.
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            // A 404, a failed first page and any other code all show the same empty layout and
            // differ only in the toast shown.
            if (bookingListResult.getStatusCode() == 404) {
                swipeRefreshLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                responseStatusIcon.setImageResource(R.drawable.ic_empty_state);
                responseMessage.setText(getResources().getString(R.string.nothing_to_show));
                allFormsButton.setVisibility(View.GONE);
            } else {
                if (bookingListResult.getStatusCode() == 0) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    responseStatusIcon.setImageResource(R.drawable.ic_empty_state);
                    responseMessage.setText(getResources().getString(R.string.nothing_to_show));
                    allFormsButton.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    responseStatusIcon.setImageResource(R.drawable.ic_empty_state);
                    responseMessage.setText(getResources().getString(R.string.nothing_to_show));
                    allFormsButton.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens in onStart and removal in onStop; a result that arrives while
        // stopped stays sticky and is delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Before the adapter is built this does nothing; otherwise the whole list is redrawn so the
     * footer row appears or goes away.
     */
    public void setFooterVisible(boolean visible) {
        if(this.adapter!=null){
            adapter.setFooterVisible(visible);
            adapter.notifyDataSetChanged();
        }

    }

}
