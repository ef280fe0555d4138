/*
 * Shows one booking's details and lets the user comment on it, ask for it to be cancelled, and
 * open dialogs about its facility and provider. onCreate reads the intent extras, binds the views
 * and calls loadBookingDetail. That call posts its reply as a sticky BookingDetailPosition on
 * EventBus, and onBookingHistoryDetailEvent picks it up once the activity is registered in
 * onStart. The handler fills the screen and stores the facility, provider and comment list in
 * fields; the dialogs and postComment read those fields later. Comment posting and cancellation
 * make their own requests and update the views directly in their callbacks.
 */
package com.vellaza.bookinglib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellaza.bookinglib.R;
import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.BookingApi;
import com.vellaza.baselib.adapter.CommentAdapter;
import com.vellaza.baselib.model.Comment;
import com.vellaza.baselib.model.CommentResponse;
import com.vellaza.baselib.model.Comments;
import com.vellaza.baselib.model.PostComment;
import com.vellaza.baselib.model.booking_model.Booking;
import com.vellaza.baselib.model.booking_model.BookingDetailModel;
import com.vellaza.baselib.model.booking_model.CancellationResponse;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.baselib.model.booking_model.ServiceProvider;
import com.vellaza.baselib.model.interlink_model.Interlink;
import com.vellaza.baselib.model.interlink_model.Item;
import com.vellaza.baselib.ui.LoadingHelper;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.baselib.util.SessionPreferences;
import com.vellaza.bookinglib.fragment.FacilityDetailDialog;
import com.vellaza.bookinglib.fragment.ProviderDetailDialog;
import com.vellaza.bookinglib.fragment.StayLeaveDialog;
import com.vellaza.bookinglib.holder.BookingDetailPosition;
import com.vellaza.language.manager.LanguageManager;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextInputEditText;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.webviewlib.adapter.FormLinksAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reached with the extras booking_id, booking_history_force_path and isFromHistoryList; the last
 * two only change how back navigation rebuilds the task in onBackPressed.
 */
public class BookingHistoryDetailActivity extends BaseActivity implements View.OnClickListener {

    private ApplicationTextView referenceIdView, facilityNameView, bookedAtView, startDateView, endDateView, startTimeView, endTimeView, seatCountView, priceView,
            orderStatusView, providerNameView,paymentStatusView, cancelTextView,paymentStatusTitleView,priceTitleView,seatsTitleView;
    private LinearLayout cancelLayout;
    private RelativeLayout providerLayout, serviceInfoLayout, providerInfoLayout;
    private ApplicationButton commentButton;
    private CoordinatorLayout coordinatorLayout;
    private ApplicationTextInputEditText commentInput;
    private Context context;
    private RecyclerView commentListView, linksRecyclerView;
    /**
     * bookingCancellable comes from the server detail and becomes false once a cancellation
     * request succeeds; forceHistoryPath picks the task rebuild used on back navigation.
     */
    private boolean bookingCancellable, forceHistoryPath;
    private String facilityLabel, providerLabel;
    private int bookingId;
    /**
     * facility and serviceProvider stay null until a 200 detail reply is handled, so the info
     * dialogs opened before that receive null arguments.
     */
    private Facility facility;
    private ServiceProvider serviceProvider;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CardView bookingCardView;
    /**
     * Shared by the detail handler and postComment; each replaces it together with a new adapter.
     */
    private List<Comments> comments;
    /**
     * When true, back navigation is the plain default back and no up navigation is done.
     */
    private boolean fromHistoryList = false;
    private CommentAdapter commentAdapter;
    private BookingApi apiService = ApiProvider.getBookingApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first because the toolbar and drawerHelper used below are
        // inherited from BaseActivity.
        super.onCreate(savedInstanceState);
        // Turns off the drawer toggle indicator, so the toolbar uses the up arrow enabled two
        // lines below instead.
        drawerHelper.getToggle().setIndicatorEnabled(false);

        toolbar.setTitle(getResources().getString(R.string.booking_order_history));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setModuleId(14L);
        // context must be set before bindViews, which reads it for the refresh colour.
        context = this;
        // A missing extra gives id 0, which is still sent to the server as is.
        bookingId = getIntent().getIntExtra("booking_id", 0);
        forceHistoryPath = getIntent().getBooleanExtra("booking_history_force_path", false);
        fromHistoryList = getIntent().getBooleanExtra("isFromHistoryList", false);

        // The views must be bound before loading, because loadBookingDetail uses
        // swipeRefreshLayout straight away.
        bindViews();
        loadBookingDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_booking_history_detail;
    }

    /**
     * Sends each click to its action by view id; the four ids are the ones given this listener in
     * bindViews.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.llCancel) {

            // The cancel request is sent only from the dialog's onLeave callback; the other choice
            // sends nothing.
            StayLeaveDialog stayLeaveDialog = new StayLeaveDialog();
            stayLeaveDialog.setMessage("Are you sure you want to cancel booking?");
            stayLeaveDialog.setButtonLabels("Send", "Don't send");
            stayLeaveDialog.setListener(new StayLeaveDialog.StayLeaveListener() {
                @Override
                public void onLeave() {
                    requestCancellation();
                }
            });

            stayLeaveDialog.show(getSupportFragmentManager(), "cancel_request");
        } else if (v.getId() == R.id.btnComment) {
            // Trimming makes a comment of only spaces count as blank, but postComment still sends
            // the untrimmed text.
            if (!TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                postComment();
            } else {
                FormatUtils.showToast(context.getResources().getString(R.string.no_blank_comment));
            }
        } else if (v.getId() == R.id.rlProvider) {
            showProviderInfo();
        } else if (v.getId() == R.id.rlServiceInfoParent) {
            showServiceInfo();
        }
    }

    /**
     * Looks up every view once and sets up the click listeners, the two vertical lists and pull to
     * refresh; it must run before any method that touches these fields.
     */
    private void bindViews() {
        referenceIdView = findViewById(R.id.tvReferenceId);
        facilityNameView = findViewById(R.id.tvFacilityName);
        bookedAtView = findViewById(R.id.tvBookedAt);
        startDateView = findViewById(R.id.tvBookingStartDate);
        startTimeView = findViewById(R.id.tvBookingStartTime);
        endDateView = findViewById(R.id.tvBookingEndDate);
        endTimeView = findViewById(R.id.tvBookingEndTime);
        seatsTitleView = findViewById(R.id.tvSeatsTitle);
        seatCountView = findViewById(R.id.tvCount);
        priceTitleView = findViewById(R.id.tvPriceTitle);
        priceView = findViewById(R.id.tvPrice);
        paymentStatusTitleView = findViewById(R.id.tvPaymentStatusTitle);
        paymentStatusView = findViewById(R.id.tvPaymentStatus);
        orderStatusView = findViewById(R.id.tvOrderStatus);
        providerNameView = findViewById(R.id.tvProviderName);
        serviceInfoLayout = findViewById(R.id.rlServiceInfoParent);
        serviceInfoLayout.setOnClickListener(this);
        bookingCardView = findViewById(R.id.cardviewBookingDetail);
        providerLayout = findViewById(R.id.rlProvider);
        providerInfoLayout = findViewById(R.id.rlProviderInfo);
        providerLayout.setOnClickListener(this);
        commentInput = findViewById(R.id.edtEnterComments);
        commentButton = findViewById(R.id.btnComment);
        coordinatorLayout = findViewById(R.id.cl_booking_history_details);
        // The comment button gets a state list background built from the primary colour instead of
        // its layout background.
        StateListDrawable commentDrawable = ButtonDrawableFactory.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        commentButton.setBackground(commentDrawable);
        commentButton.setOnClickListener(this);
        linksRecyclerView = findViewById(R.id.rvLinks);
        LinearLayoutManager linkLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linksRecyclerView.setLayoutManager(linkLayoutManager);
        linksRecyclerView.setHasFixedSize(true);
        commentListView = findViewById(R.id.recyclerCommentList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Fixed size, no nested scrolling and no focus let the comment list sit inside the parent
        // scroll without taking focus from the input.
        commentListView.setHasFixedSize(true);
        commentListView.setLayoutManager(layoutManager);
        commentListView.setItemAnimator(new DefaultItemAnimator());
        commentListView.setNestedScrollingEnabled(false);
        commentListView.setFocusable(false);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.primary_color_one));
        // A pull runs the same full reload as onCreate, which refills every view and rebuilds both
        // lists.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBookingDetail();
            }
        });
        cancelLayout = findViewById(R.id.llCancel);
        cancelLayout.setOnClickListener(this);
        cancelTextView = findViewById(R.id.tvCancel);
    }

    /**
     * Starts the detail request; the reply is not applied here but handed to
     * onBookingHistoryDetailEvent through EventBus.
     */
    private void loadBookingDetail() {
        // The pull spinner is stopped at once and the LoadingHelper overlay shows progress
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        String locale = LanguageManager.getInstance().getLocale();
        LoadingHelper.show(this);
        sessionPreferences = new SessionPreferences(this);
        // The header joins the stored token and mobile number, for example token abc and number
        // 555 give "Token token=abc,mobile_number=555"; postComment and requestCancellation build
        // the same string.
        String authToken = "Token token=" + sessionPreferences.getToken()
                + ",mobile_number=" + sessionPreferences.getMobileNumber();
        // A kept answer of an earlier request, or of a closed screen, is superseded by this one.
        EventBus.getDefault().removeStickyEvent(BookingDetailPosition.class);
        apiService.getBookingDetail(authToken, locale, bookingId).enqueue(new Callback<BookingDetailModel>() {
            @Override
            public void onResponse(Call<BookingDetailModel> call, Response<BookingDetailModel> response) {
                // The HTTP status travels with the body, so a null body from a non-2xx reply is
                // only read when the code is 200.
                EventBus.getDefault().postSticky(new BookingDetailPosition(response.body(), response.code()));
                // The overlay is hidden here, whether or not the event has been handled yet.
                LoadingHelper.hide();

            }

            @Override
            public void onFailure(Call<BookingDetailModel> call, Throwable t) {
                // A code of 0 tells the event handler that the request could not be made
                EventBus.getDefault().postSticky(new BookingDetailPosition(null, 0));
                LoadingHelper.hide();
            }
        });
    }

    /**
     * Delivered only while the activity is registered between onStart and onStop; a reply that
     * arrives while stopped stays sticky and is delivered on the next onStart.
     */
    @Subscribe(sticky = true)
    public void onBookingHistoryDetailEvent(BookingDetailPosition bookingDetailPosition) {
        // Removing the event at once stops it from being delivered again on the next onStart.
        EventBus.getDefault().removeStickyEvent(bookingDetailPosition);
        // The reply is split by status code: 200 fills the screen, 401 goes to handleUnauthorized,
        // 0 (no response) shows a retry snackbar, and any other code shows a short failure toast.
        if (bookingDetailPosition.getStatusCode() == 200) {
            BookingDetailModel bookingDetailModel = bookingDetailPosition.getBookingDetail();
            facilityLabel = bookingDetailModel.getFacilityLabel();
            providerLabel = bookingDetailModel.getServiceProviderLabel();
            Booking booking = bookingDetailModel.getBooking();
            facility = bookingDetailModel.getFacility();
            serviceProvider = bookingDetailModel.getServiceProvider();
            referenceIdView.setText("" + booking.getDisplayId().toUpperCase());
            facilityNameView.setText("" + booking.getFacilityName());
            // Dates and times pass through FormatUtils; the start and end dates are shown in
            // brackets next to their times.
            bookedAtView.setText("" + FormatUtils.formatDateTime(booking.getCreatedAt()));
            startDateView.setText("(" + FormatUtils.formatDate(booking.getBookingDate()) + ")");
            startTimeView.setText(FormatUtils.formatTime(booking.getStartTime()));
            endDateView.setText("(" + FormatUtils.formatDate(booking.getBookingEndDate()) + ")");
            endTimeView.setText(FormatUtils.formatTime(booking.getEndTime()));
            // As on the summary, the seat count shows only where the user chose it: facilities
            // without increased capacity hide it.
            if(!facility.getAllowIncreasedCapacity()){
                seatCountView.setVisibility(View.GONE);
                seatsTitleView.setVisibility(View.GONE);
            } else{
                seatCountView.setVisibility(View.VISIBLE);
                seatsTitleView.setVisibility(View.VISIBLE);
                seatCountView.setText("" + booking.getNumberOfSeats());
            }
            // Shows the price only when the facility has one and the booking carries a price;
            // otherwise both price views are hidden.
            if(bookingDetailModel.getFacility() != null && bookingDetailModel.getFacility().getHasPrice() && booking.getPrice() != null){
                priceView.setText(FormatUtils.formatPrice("" + booking.getPrice()));
            } else{
                priceTitleView.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
            }
            // This second check can hide the price again: for example, with a priced facility and
            // a booking whose hasPrice is null or false, price and payment status are all hidden.
            // So the price shows only when both checks pass.
            if(booking.getHasPrice() != null && booking.getHasPrice() && booking.getPrice() != null){
                // getPaymentStatusText also sets the status colour, so it must be called on every
                // path that shows the status.
                paymentStatusView.setText(getPaymentStatusText(booking.getPaymentStatus()));
                priceView.setText(FormatUtils.formatPrice("" + booking.getPrice()));
                paymentStatusView.setVisibility(View.VISIBLE);
                paymentStatusTitleView.setVisibility(View.VISIBLE);
            } else{
                paymentStatusView.setVisibility(View.GONE);
                paymentStatusTitleView.setVisibility(View.GONE);
                priceTitleView.setVisibility(View.GONE);
                priceView.setVisibility(View.GONE);
            }
            orderStatusView.setText("" + booking.getBookingStatus());
            // A cancelled booking, matched without regard to case, gets a red status, no comment
            // input, a greyed card and no cancel row.
            if (booking.getBookingStatus() != null && booking.getBookingStatus().equalsIgnoreCase("cancelled")) {
                orderStatusView.setTextColor(getResources().getColor(R.color.primary_color_danger));
                commentInput.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                bookingCardView.setCardBackgroundColor(getResources().getColor(R.color.user_color_f9));
                cancelLayout.setVisibility(View.GONE);
            }
            // The cancel row is settled below from two server flags, and an earlier request to
            // cancel takes priority over cancellability.
            bookingCancellable = booking.isBookingCancellable();
            if (booking.isRequestToCancel()) {
                cancelTextView.setText(getResources().getString(R.string.cancel_request_sent));
                // An earlier request leaves the row in place but dimmed to half opacity, not
                // clickable and with no background; its visibility is left as it was.
                cancelLayout.setAlpha(0.5f);
                cancelLayout.setClickable(false);
                cancelLayout.setBackground(null);

            } else {
                cancelTextView.setText(getResources().getString(R.string.request_to_cancel));
                // The row is shown and made clickable again only when the server still allows
                // cancelling.
                if (bookingCancellable) {
                    cancelLayout.setVisibility(View.VISIBLE);
                    cancelLayout.setClickable(true);
                } else {
                    cancelLayout.setVisibility(View.GONE);
                }
            }
            String providerVisibility = bookingDetailModel.getFacility().getServiceProviderVisibilityOption();
            // The provider row is hidden when the facility sets its visibility option to the exact
            // string "hide" or when no provider is sent; otherwise it shows the name and opens the
            // provider dialog on click.
            if ((providerVisibility != null && providerVisibility.equals("hide")) || serviceProvider == null) {
                providerLayout.setVisibility(View.GONE);
            } else {
                providerLayout.setVisibility(View.VISIBLE);
                providerNameView.setText("" + serviceProvider.getName());
            }
            if (bookingDetailModel.getInterlinks() != null && bookingDetailModel.getInterlinks().size() > 0) {

                // Items from every interlink are merged into one flat list, so two interlinks with
                // 2 and 3 items give one list of 5 rows.
                ArrayList<Item> linkItems = new ArrayList<Item>();

                for (Interlink link : bookingDetailModel.getInterlinks()) {
                    linkItems.addAll(link.getItems());
                }
                // The adapter also gets the facility's getMandatoryPrapatra value and the
                // submission map from the same reply.
                FormLinksAdapter linksAdapter = new FormLinksAdapter(this, linkItems,bookingDetailModel.getFacility().getMandatoryPrapatra(),bookingDetailModel.getSubmissionListMap(), false, true, getSupportFragmentManager(), false);
                linksRecyclerView.setAdapter(linksAdapter);
            } else {
                // With no interlinks the links list is hidden instead of left empty.
                linksRecyclerView.setVisibility(View.GONE);
            }
            // A new adapter is built on every load, so a refresh replaces the comment list rather
            // than adding to it.
            comments = bookingDetailModel.getComments();
            commentAdapter = new CommentAdapter(this, comments);
            commentListView.setAdapter(commentAdapter);
            commentAdapter.notifyDataSetChanged();
        } else if(bookingDetailPosition.getStatusCode() == 401) {
            handleUnauthorized();

        }
        else if (bookingDetailPosition.getStatusCode() == 0) {
            // The snackbar stays until the user acts on it; its action recreates the activity,
            // which runs onCreate again and repeats the request.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.refresh), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recreate();
                        }
                    });
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.snackbar_icon));
            // The snackbar's text view is looked up by the material library's id so its colour can
            // be set.
            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(context, R.color.snackbar_text));
            snackbar.show();
        }else{
            Toast.makeText(this,getResources().getString(R.string.api_request_failed),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any non-null status other than the literal "false" counts as paid; for example "true" or
     * "pending" give the paid text in green, while null or "false" give the not-paid text in red.
     * The text colour is set as a side effect.
     */
    private String getPaymentStatusText(String paymentStatus) {
        if(paymentStatus != null && !paymentStatus.equals("false")){
            paymentStatusView.setTextColor(getResources().getColor(R.color.discount_green));
            return getResources().getString(R.string.txt_paid);
        } else{
            paymentStatusView.setTextColor(getResources().getColor(R.color.primary_color_danger));
            return getResources().getString(R.string.txt_not_paid);
        }
    }

    /**
     * Posts the input text as a comment on this booking, using resource type "booking" and
     * bookingId, and on success shows the comment list sent back.
     */
    public void postComment() {
        sessionPreferences = new SessionPreferences(this);
        PostComment postComment = new PostComment();
        Comment comment = new Comment();
        comment.setResource_id(bookingId);
        comment.setResource_type("booking");
        comment.setText(commentInput.getText().toString());
        postComment.setComment(comment);
        String authToken = "Token token=" + sessionPreferences.getToken()
                + ",mobile_number=" + sessionPreferences.getMobileNumber();
        LoadingHelper.show(this);
        // The overlay is hidden first in every callback path, before any message is shown.
        apiService.postComment(authToken, postComment).enqueue(new Callback<CommentResponse>() {
            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                LoadingHelper.hide();
                if (response.isSuccessful()) {
                    // The input is cleared only after a successful post, so a failed post keeps
                    // the user's text.
                    commentInput.setText("");
                    CommentResponse commentResponse = response.body();
                    // An empty or missing list in the reply leaves the comments already on screen
                    // as they are.
                    if (commentResponse.getCommentsList() != null && commentResponse.getCommentsList().size() > 0) {
                        // Clears the list the old adapter holds, where the detail gave one, before
                        // swapping in the new list and adapter.
                        if (comments != null)
                            comments.clear();
                        comments = commentResponse.getCommentsList();
                        commentAdapter = new CommentAdapter(BookingHistoryDetailActivity.this, comments);
                        commentListView.setAdapter(commentAdapter);
                        commentAdapter.notifyDataSetChanged();
                    }
                } else if (response.code() == 401) {
                    // A 401 is handled the same way as in the detail reply.
                    handleUnauthorized();
                } else {
                    Toast.makeText(BookingHistoryDetailActivity.this, getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                LoadingHelper.hide();
                // Any transport failure is reported as no internet connection.
                Toast.makeText(BookingHistoryDetailActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to cancel this booking and, on success, puts the cancel row into the same
     * dimmed state that the detail reply uses for a request already sent.
     */
    private void requestCancellation() {

        LoadingHelper.show(this);
        sessionPreferences = new SessionPreferences(this);
        String authToken = "Token token=" + sessionPreferences.getToken()
                + ",mobile_number=" + sessionPreferences.getMobileNumber();
        apiService.cancelBooking(authToken, bookingId).enqueue(new Callback<CancellationResponse>() {
            @Override
            public void onResponse(Call<CancellationResponse> call, Response<CancellationResponse> response) {

                // Success requires a 2xx code, a body and the body's own success flag; for
                // example, a 200 reply whose flag is false still shows the failure toast.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    cancelTextView.setText(getResources().getString(R.string.cancel_request_sent));
                    // Clearing the flag matches the server state until the next reload sets it
                    // from the detail again.
                    bookingCancellable = false;
                    cancelLayout.setClickable(false);
                    cancelLayout.setAlpha(0.5f);
                } else {
                    Toast.makeText(BookingHistoryDetailActivity.this, getResources().getString(R.string.cancel_request_failed_msg), Toast.LENGTH_SHORT).show();
                }
                LoadingHelper.hide();
            }

            @Override
            public void onFailure(Call<CancellationResponse> call, Throwable t) {
                Toast.makeText(BookingHistoryDetailActivity.this, getResources().getString(R.string.cancel_request_failed_msg), Toast.LENGTH_SHORT).show();
                LoadingHelper.hide();
            }
        });

    }


    @Override
    protected void onStart() {
        // Registering delivers any sticky detail reply left from a request that finished while the
        // activity was stopped.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop stops a late reply from updating views while the
        // activity is stopped; the reply stays sticky until the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow uses the same navigation as the system back action.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the facility dialog with the facility and label from the last detail reply, and flags
     * it as opened from history.
     */
    public void showServiceInfo() {
        FacilityDetailDialog facilityDetailDialog = new FacilityDetailDialog();
        Bundle args = new Bundle();
        args.putBoolean("isFromHistory", true);
        args.putParcelable("facility", facility);
        args.putString("facility_label", facilityLabel);
        facilityDetailDialog.setArguments(args);
        facilityDetailDialog.show(getSupportFragmentManager(), "BookingDetailFragment");
    }

    /**
     * Opens the provider dialog with the provider and label from the last detail reply; it is
     * reached only through the provider row, which is hidden when no provider was sent.
     */
    public void showProviderInfo() {
        ProviderDetailDialog providerDetailDialog = new ProviderDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("provider", serviceProvider);
        args.putString("provider_label", providerLabel);
        providerDetailDialog.setArguments(args);
        providerDetailDialog.show(getSupportFragmentManager(), "ProviderDetailFragment");
    }

    @Override
    public void onBackPressed() {
        // Not opened from the history list: go up to the parent, rebuilding the stack on the main screen when forced
        if(!fromHistoryList){
            // The parent comes from the activity's declared parent; the main screen is named by
            // class string, so it is found at runtime rather than at compile time.
            Intent upIntent = NavUtils.getParentActivityIntent(BookingHistoryDetailActivity.this);
            Intent mainIntent = new Intent();
            mainIntent.setClassName(BookingHistoryDetailActivity.this, "com.forbinary.makemyroomdeal.activity.MainActivity");
            if (forceHistoryPath) {
                // Starts the main screen, then the parent's full parent chain on top of it, so
                // that back from the parent leads to the main screen.
                TaskStackBuilder.create(BookingHistoryDetailActivity.this).addNextIntent(mainIntent).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                // Without forcing, navigation goes up to the existing parent using the normal up
                // rules.
                NavUtils.navigateUpTo(BookingHistoryDetailActivity.this, upIntent);
            }
        } else{
            // Opened from the history list, the list is already below this screen, so the default
            // back is enough.
            super.onBackPressed();
        }
    }
}
