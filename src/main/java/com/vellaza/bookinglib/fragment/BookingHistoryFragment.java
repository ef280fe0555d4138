/*
 * Shows the bookings of one history type in a RecyclerView and loads them from the booking API one
 * page at a time. bindViews sets up the views and requests page 1. Becoming visible or scrolling
 * down requests a later page, and a swipe refresh empties the list and starts again from page 1.
 * Each answer is wrapped in a BookingListResult and posted. onBookingListEvent then appends new
 * items to the same list the adapter displays and picks the list or the error layout by status
 * code. currentPage, hasMorePages and pagination are shared by the network callbacks and the
 * scroll listener, and together they decide which page comes next.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BookingApi;
import com.vellaza.baselib.model.Pagination;
import com.vellaza.baselib.model.booking_model.Booking;
import com.vellaza.baselib.model.booking_model.BookingHistoryModel;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.baselib.util.SessionPreferences;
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

/**
 * Paged booking history for one history type. Network results are posted on the EventBus as
 * sticky events and handled in onBookingListEvent between onStart and onStop; one that
 * lands while stopped is delivered on the next onStart.
 */
public class BookingHistoryFragment extends Fragment {

    /**
     * Set from getActivity in onCreate; used for the session preferences and the layout managers.
     */
    private Context context;
    private RecyclerView recyclerView;
    BookingHistoryAdapter adapter;
    /**
     * Backing list of the adapter; bindViews replaces it with a fresh empty list, and the event
     * handler appends to it in place.
     */
    List<Booking> bookings;
    private String historyType;
    private SessionPreferences userSession;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ApplicationTextView statusMessage;
    private ImageView statusIcon;
    private LinearLayout errorLayout;
    private ApplicationButton allFormsButton;
    /**
     * Snapshot of layout manager counts, rewritten on every downward scroll.
     */
    int totalCount = 0;
    int visibleCount = 0;
    int firstVisiblePosition = 0;
    /**
     * One-based page last requested or confirmed by the server; loadPage also uses it to choose
     * the full-screen loader (page 1) or the adapter footer.
     */
    int currentPage = 1;
    private BookingApi bookingApi = ApiProvider.getBookingApi();
    LinearLayoutManager layoutManager;
    /**
     * Pagination from the last successful response; null until one arrives, and kept unchanged
     * when a later response is unsuccessful.
     */
    Pagination pagination;
    /**
     * Gate for scroll loading: cleared when a scroll starts a request and set again by the
     * callbacks, so only one later page is in flight at a time.
     */
    boolean hasMorePages;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The fragment must be created with arguments holding "booking_history_type"; the value
        // filters events and is passed to the API and the adapter.
        historyType = getArguments().getString("booking_history_type");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_booking_history, container, false);
        bindViews(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page loading is driven by visibility (pager style). A pager can mark the fragment visible
        // before its view exists; bindViews loads the first page then. Together with the load in
        // bindViews, the same page can be requested twice. Duplicate items are filtered out by the
        // contains check in the event handler.
        if (isVisibleToUser && getView() != null) {
            loadPage(currentPage);
        }
    }

    /**
     * Wires the views, resets to page 1 with an empty list, starts loading, then builds the list
     * and its listeners.
     */
    private void bindViews(@NonNull View root) {
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        errorLayout = root.findViewById(R.id.llErrorLayout);
        statusIcon = root.findViewById(R.id.icResponseStatus);
        statusMessage = root.findViewById(R.id.txtResponseMessage);
        allFormsButton = root.findViewById(R.id.btnAllForms);
        StateListDrawable buttonBackground = ButtonDrawableFactory.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        allFormsButton.setBackground(buttonBackground);

        // Must be set before loadPage, which reads the token and mobile number from it.
        userSession = new SessionPreferences(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        currentPage = 1;
        bookings = new ArrayList<>();
        // Runs before the adapter exists. With currentPage 1 it uses LoadingHelper rather than
        // setLoading, and the Retrofit callback runs later on the main thread, after the adapter
        // below is set.
        loadPage(currentPage);

        recyclerView = root.findViewById(R.id.rvBookingHistory);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookingHistoryAdapter(getActivity(), bookings, historyType);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

                // Only a downward scroll (dy > 0) can request the next page.
                if (dy > 0) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Both conditions must hold. For example, with a total_count of 25 and 10
                    // items per page, pages 2 and 3 load, and after page 3 the 25 loaded items are
                    // no longer below 25.
                    if (hasMorePages && pagination != null && (bookings.size() < pagination.getTotal_count())) {
                        hasMorePages = false;
                        currentPage++;
                        loadPage(currentPage);
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the reload lets page 1 replace the list. The adapter is notified
                // at once, so no layout or scroll reaches the rows that are gone.
                bookings.clear();
                adapter.notifyDataSetChanged();
                // The refresh spinner is hidden at once; because currentPage is reset to 1,
                // loadPage shows LoadingHelper instead.
                swipeRefreshLayout.setRefreshing(false);
                currentPage = 1;
                loadPage(currentPage);
            }
        });

    }

    /**
     * Builds the auth header as "Token token=<token>,mobile_number=<number>" and enqueues the
     * request. The loader is chosen by currentPage, not pageNumber, both here and in the
     * callbacks, which read it when they run.
     */
    public void loadPage(final int pageNumber) {
        if (currentPage == 1) {
            LoadingHelper.show(getActivity());
        } else {
            setLoading(true);
        }
        String locale = LanguageManager.getInstance().getLocale();
        String authToken = "Token token=" + userSession.getToken() + ",mobile_number=" + userSession.getMobileNumber();
        // A kept answer of an earlier request, or of a closed tab, is superseded by this one.
        EventBus.getDefault().removeStickyEvent(BookingListResult.class);
        bookingApi.getBookingHistory(authToken, locale, historyType, pageNumber).enqueue(new Callback<BookingHistoryModel>() {
            @Override
            public void onResponse(Call<BookingHistoryModel> call, Response<BookingHistoryModel> response) {

                if (currentPage == 1) {
                    LoadingHelper.hide();
                } else {
                    setLoading(false);
                }
                // Shadows the field; it stays null for an unsuccessful response, and the handler
                // reads the list only for status 200.
                List<Booking> bookings = null;
                if (response.isSuccessful()) {
                    bookings = response.body().getBookings();
                    pagination = response.body().getPagination();
                }
                // Measured before the event handler adds this page's items, so after the last page
                // this can still be true; the bookings.size check in the scroll listener then
                // stops further requests.
                if (pagination != null && (adapter.getItemCount() < pagination.getTotal_count())) {
                    hasMorePages = true;
                }
                // Takes the page number the server reports, or 1 if no pagination has ever
                // arrived.
                currentPage = pagination != null ? pagination.getCurrent_page() : 1;
                // Carries the HTTP code; onBookingListEvent routes on it.
                EventBus.getDefault().postSticky(new BookingListResult(bookings, response.code(), currentPage, historyType));
            }

            @Override
            public void onFailure(Call<BookingHistoryModel> call, Throwable t) {
                if (currentPage == 1) {
                    LoadingHelper.hide();
                } else {
                    setLoading(false);
                    // The failed later page can be requested again by the next scroll.
                    currentPage = pageNumber - 1;
                    hasMorePages = true;
                }
                // Code 0 marks a transport failure. pageNumber is passed so the handler can tell
                // page 1 from a later page. For example, when page 3 fails, currentPage becomes 2,
                // and the next scroll requests page 3 again.
                EventBus.getDefault().postSticky(new BookingListResult(null, 0, pageNumber, historyType));
            }
        });
    }

    /**
     * Runs on the main thread. The sticky event is removed only after the type check, so a result
     * for another tab stays stored for its owner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookingListEvent(BookingListResult bookingListResult) {
        // Both history tabs listen for this event; answers requested for another type are not ours.
        if (!historyType.equals(bookingListResult.getHistoryType())) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(bookingListResult);

        if (bookingListResult.getStatusCode() == 200) {
            // contains uses Booking's equals, so an item is skipped only when an equal one is
            // already listed.
            for (Booking booking : bookingListResult.getBookings()) {
                if (!bookings.contains(booking)) {
                    bookings.add(booking);
                }
            }
            adapter.notifyDataSetChanged();
            // The empty state is shown only when page 1 came back empty; an empty later page
            // leaves the list as it is.
            if (!(bookingListResult.getBookings().size() > 0) && bookingListResult.getPageNumber() == 1) {
                swipeRefreshLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.ic_empty_state);
                statusMessage.setText(getResources().getString(R.string.no_bookings_made_by_you));
                allFormsButton.setVisibility(View.GONE);
            } else {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        } else if (bookingListResult.getStatusCode() == 401) {
            // an unauthorized response changes nothing on screen
        } else if (bookingListResult.getStatusCode() == 404) {
            // Hides the list area and shows the empty icon with the nothing-to-show text.
            swipeRefreshLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_empty_state);
            statusMessage.setText(getResources().getString(R.string.nothing_to_show));
            allFormsButton.setVisibility(View.GONE);
        } else if (bookingListResult.getStatusCode() == 0 && bookingListResult.getPageNumber() != 1) {
            // A failed later page keeps the list already shown.
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else if (bookingListResult.getStatusCode() == 0) {
            // A transport failure on page 1 leaves no list, so the error layout replaces it.
            swipeRefreshLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_empty_state);
            statusMessage.setText(getResources().getString(R.string.nothing_to_show));
            allFormsButton.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            // Any other status, for example 500, takes the error layout and the request-failed
            // toast, whatever the page.
            swipeRefreshLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_empty_state);
            statusMessage.setText(getResources().getString(R.string.nothing_to_show));
            allFormsButton.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any stored sticky result at once; it is paired with unregister in
        // onStop.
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
     * Shows or hides the adapter's footer row; does nothing before bindViews has created the
     * adapter.
     */
    public void setLoading(boolean isLoading) {
        if (adapter != null) {
            adapter.setFooterVisible(isLoading);
            adapter.notifyDataSetChanged();
        }
    }
}
