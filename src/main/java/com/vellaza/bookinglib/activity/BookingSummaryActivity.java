/*
 * Shows a summary of a chosen booking built from intent extras, holds submission back until the
 * facility's mandatory forms are filled, and sends the booking to the server. onCreate binds the
 * views and fills them from the extras. Forms opened from the links list report back through
 * onActivityResult, which records the submission and form ids and reloads the list with submission
 * data. The pay and complete buttons lead to submitBooking, which posts a paid or unpaid booking
 * and then either starts a payment service or swaps the summary for a success, failure or
 * slot-unavailable panel, while bookingSucceeded decides whether back asks for confirmation.
 */
package com.vellaza.bookinglib.activity;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BookingApi;
import com.vellaza.baselib.util.SessionPreferences;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.baselib.model.booking_model.BookingRequest;
import com.vellaza.baselib.model.booking_model.BookingRequestModel;
import com.vellaza.baselib.model.booking_model.BookingResponse;
import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.baselib.model.booking_model.FacilityProviderModel;
import com.vellaza.baselib.model.booking_model.ServiceProvider;
import com.vellaza.baselib.model.booking_model.ServiceProviderSlot;
import com.vellaza.baselib.model.booking_model.Slot;
import com.vellaza.baselib.model.interlink_model.Interlink;
import com.vellaza.baselib.model.interlink_model.Item;
import com.vellaza.baselib.model.task_model.TaskDetail;
import com.vellaza.baselib.ui.LoadingHelper;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.fragment.StayLeaveDialog;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.webviewlib.adapter.FormLinksAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingSummaryActivity extends BaseActivity implements View.OnClickListener {
    private final BookingApi apiClient = ApiProvider.getBookingApi();
    Intent intent;
    private FormLinksAdapter formLinksAdapter;
    /**
     * Start and end times and the end date come from whichever slot extra is present; selectedDate
     * is only displayed, while selectedDateForRequest is the value sent in the booking request.
     */
    private String selectedDate, startTime, endTime, selectedDateForRequest, bookingEndDate;
    /**
     * Set by onClick just before submitBooking; it picks the paid or unpaid endpoint and, once a
     * successful response arrives, whether to start payment or show success.
     */
    private boolean payAndBook;
    private RelativeLayout bookingSummaryLayout;
    private LinearLayout submissionStatusLayout, bottomButtonContainer;
    private ImageView paymentStatusImage;
    private ApplicationTextView requestSentText, successText;
    private ApplicationButton viewOrderButton, payAndBookButton, payLaterButton;
    /**
     * Set by both the success and the slot-unavailable results; once true, back navigates up
     * instead of showing the stay/leave dialog.
     */
    private boolean bookingSucceeded;
    private RecyclerView linksRecyclerView;
    /**
     * Ids of submitted forms, appended once per returned result without removing repeats, then
     * sent both to fetch task details and inside the booking request.
     */
    private ArrayList<Integer> submissionIds;
    /**
     * Distinct form ids returned so far; updateSubmitAvailability compares them with
     * mandatoryPrapatra to decide whether booking may go ahead.
     */
    private ArrayList<Integer> prapatraIds;
    private int facilityId;
    private ApplicationTextView facilityNameText,
            facilityDescriptionText, seatsTitleText, seatsText,
            startDateText, startTimeText, endDateText,
            endTimeText, amountTitleText, amountText, linksHeaderText,
            providerNameText, providerDescriptionTitleText, providerDescriptionText;
    private FacilityProviderModel facilityProviderModel;
    private int peopleCount;
    private DurationMap durationMap;
    private ServiceProvider serviceProvider;
    /**
     * Stays -1 until a successful booking response supplies the id, which the details screen and
     * payment service then receive.
     */
    private int bookingId = -1;
    private List<Integer> mandatoryPrapatra;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_booking_summary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because populateViews and startPaymentService read extras from it later.
        intent = getIntent();
        drawerHelper.getToggle().setIndicatorEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.booking));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setModuleId(14L);
        submissionIds = new ArrayList<>();
        prapatraIds = new ArrayList<>();

        // bindViews must run first, since populateViews writes straight into the views it finds.
        bindViews();
        populateViews();
    }

    private void populateViews() {
        // Without this extra the method returns early, leaving layout defaults on screen and
        // formLinksAdapter null, so updateSubmitAvailability later treats booking as allowed.
        facilityProviderModel = intent.getParcelableExtra("FACILITY_PROVIDER");
        if (facilityProviderModel == null) {
            return;
        }
        Facility facility = intent.getParcelableExtra("facility");
        mandatoryPrapatra = facility.getMandatoryPrapatra();
        facilityId = facility.getId();
        selectedDate = intent.getStringExtra("SELECTED_DATE");
        selectedDateForRequest = intent.getStringExtra(
                "SELECTED_DATE_FOR_REQUEST");
        peopleCount = intent.getIntExtra("SELECTED_PEOPLE_COUNT", 0);
        serviceProvider = intent.getParcelableExtra("SELECTED_PROVIDER");
        ServiceProviderSlot providerSlot = intent.getParcelableExtra("SELECTED_PROVIDER_SLOT");
        Slot slot = intent.getParcelableExtra("SELECTED_SLOT");
        durationMap = intent.getParcelableExtra("SELECTED_DURATION");
        // A provider slot wins over a plain slot; if neither extra is present, the times and end
        // date stay null.
        if (providerSlot != null) {
            startTime = providerSlot.getStart_time();
            endTime = providerSlot.getEnd_time();
            bookingEndDate = providerSlot.getBookingEndDate();
        } else if (slot != null) {
            startTime = slot.getStartTime();
            endTime = slot.getEndTime();
            bookingEndDate = slot.getBookingEndDate();
        }
        // The provider block further down sets these same views again and decides their final
        // visibility.
        if (serviceProvider != null) {
            providerNameText.setText(serviceProvider.getName() + "");
            providerDescriptionText.setText(serviceProvider.getDescription() + "");
        } else {
            providerNameText.setVisibility(View.GONE);
            providerDescriptionTitleText.setVisibility(View.GONE);
            providerDescriptionText.setVisibility(View.GONE);
        }
        facilityNameText.setText(facility.getName() + "");
        facilityDescriptionText.setText(facility.getDescription() + "");
        // Seats appear only when the count is above zero and the facility allows increased
        // capacity; for example a count of 3 on a facility without increased capacity is still
        // hidden by the next check.
        if (peopleCount > 0) {
            seatsTitleText.setVisibility(View.VISIBLE);
            seatsText.setText(peopleCount + "");
        } else {
            seatsTitleText.setVisibility(View.GONE);
            seatsText.setVisibility(View.GONE);
        }

        if (!facility.getAllowIncreasedCapacity()) {
            seatsTitleText.setVisibility(View.GONE);
            seatsText.setVisibility(View.GONE);
        }
        // The start date is shown exactly as passed in, while the end date goes through
        // formatDate; both are wrapped in parentheses.
        startDateText.setText("(" + selectedDate + ")");
        startTimeText.setText(FormatUtils.formatTime(startTime));
        endDateText.setText("(" + FormatUtils.formatDate(bookingEndDate) + ")");
        endTimeText.setText(FormatUtils.formatTime(endTime));
        if (facility.getHasPrice()) {
            // PRICE defaults to 0; a price of 500 becomes the string "500", is formatted, and gets
            // "/-" appended.
            amountText.setText(FormatUtils.formatPrice(intent.getIntExtra("PRICE", 0) + "") + "/-");
        } else {
            amountTitleText.setVisibility(View.GONE);
            amountText.setVisibility(View.GONE);
        }

        // Items from every interlink are flattened into one list; the adapter starts with no
        // submission map, and submitFormSubmissions replaces it once submissions exist.
        if (facilityProviderModel.getInterlinks() != null && facilityProviderModel.getInterlinks().size() > 0) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            linksRecyclerView.setLayoutManager(mLayoutManager);
            linksRecyclerView.setHasFixedSize(true);
            ArrayList<Item> items = new ArrayList<>();
            for (Interlink interlink : facilityProviderModel.getInterlinks()) {
                items.addAll(interlink.getItems());
            }
            formLinksAdapter = new FormLinksAdapter(this, items, facilityProviderModel.getFacility().getMandatoryPrapatra(),
                    null,
                    false,
                    true, getSupportFragmentManager(), true);
            linksRecyclerView.setAdapter(formLinksAdapter);
        } else {
            linksHeaderText.setVisibility(View.GONE);
            linksRecyclerView.setVisibility(View.GONE);
        }
        // Final provider state: with a provider, name and description are shown but the
        // description title stays hidden; without one, all three are hidden.
        if (serviceProvider != null) {
            providerNameText.setVisibility(View.VISIBLE);
            providerDescriptionTitleText.setVisibility(View.GONE);
            providerDescriptionText.setVisibility(View.VISIBLE);
            providerNameText.setText(serviceProvider.getName());
            providerDescriptionText.setText(serviceProvider.getDescription());
        } else {
            providerNameText.setVisibility(View.GONE);
            providerDescriptionTitleText.setVisibility(View.GONE);
            providerDescriptionText.setVisibility(View.GONE);
        }

        // "required" leaves only the pay button, "not_required" leaves only the pay-later button
        // labelled as complete booking, and any other value shows both with their default labels.
        if (facility.getPaymentOption().equalsIgnoreCase("required")) {
            payLaterButton.setVisibility(View.GONE);
            payAndBookButton.setVisibility(View.VISIBLE);
            payAndBookButton.setText(getResources().getString(R.string.pay_and_book));
        } else if (facility.getPaymentOption().equalsIgnoreCase("not_required")) {
            payLaterButton.setVisibility(View.VISIBLE);
            payLaterButton.setText(getResources().getString(R.string.complete_booking));
            payAndBookButton.setVisibility(View.GONE);
        } else {
            payLaterButton.setVisibility(View.VISIBLE);
            payAndBookButton.setVisibility(View.VISIBLE);
            payLaterButton.setText(getResources().getString(R.string.book_without_paying));
            payAndBookButton.setText(getResources().getString(R.string.pay_and_book));
        }

        // Non-empty facility labels override the defaults set above whatever branch ran, including
        // on a button that branch hid.
        if (facility.getLabelWithPayment() != null && !facility.getLabelWithPayment().isEmpty()) {
            payAndBookButton.setText(facility.getLabelWithPayment());
        }

        if (facility.getLabelWithoutPayment() != null && !facility.getLabelWithoutPayment().isEmpty()) {
            payLaterButton.setText(facility.getLabelWithoutPayment());
        }
    }

    private void bindViews() {
        linksRecyclerView = findViewById(R.id.rvLinks);
        linksRecyclerView.setFocusable(false);
        facilityNameText = findViewById(R.id.tvFacilityName);
        facilityDescriptionText = findViewById(R.id.tvFacilityDescription);
        seatsTitleText = findViewById(R.id.tvSeatsTitle);
        seatsText = findViewById(R.id.tvSeats);
        startDateText = findViewById(R.id.tvBookingStartDate);
        startTimeText = findViewById(R.id.tvBookingStartTime);
        endDateText = findViewById(R.id.tvBookingEndDate);
        endTimeText = findViewById(R.id.tvBookingEndTime);
        amountTitleText = findViewById(R.id.tvAmountTitle);
        amountText = findViewById(R.id.tvAmount);
        linksHeaderText = findViewById(R.id.tvLinksHeader);
        providerNameText = findViewById(R.id.tvProviderName);
        providerDescriptionTitleText = findViewById(R.id.tvProviderDescriptionTitle);
        providerDescriptionText = findViewById(R.id.tvProviderDescription);

        submissionStatusLayout = findViewById(R.id.llSubmissionStatus);
        bottomButtonContainer = findViewById(R.id.llBottomButtonContainer);
        paymentStatusImage = findViewById(R.id.imgPaymentStatus);
        requestSentText = findViewById(R.id.txtRequestSent);
        successText = findViewById(R.id.txtSuccess);
        bookingSummaryLayout = findViewById(R.id.rlBookingSummary);

        viewOrderButton = findViewById(R.id.btnViewOrder);
        // The view-order button gets a state-list background built from the primary color, while
        // the other two buttons keep their layout backgrounds.
        StateListDrawable background = ButtonDrawableFactory.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        viewOrderButton.setBackground(background);
        viewOrderButton.setOnClickListener(this);
        payAndBookButton = findViewById(R.id.btnPayAndBook);
        payAndBookButton.setOnClickListener(this);
        payLaterButton = findViewById(R.id.btnPayLater);
        payLaterButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so the same stay/leave confirmation applies;
        // every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Fetches task details for all recorded submission ids and rebuilds the links adapter with the
     * returned submission map, so each form link can reflect its submission; it runs after every
     * form result.
     */
    public void submitFormSubmissions() {
        sessionPreferences = new SessionPreferences(this);
        // Same authorization header format that submitBooking builds: the session token and the
        // mobile number joined into one string.
        String token = "Token token=" + sessionPreferences.getToken() + ",mobile_number=" + sessionPreferences.getMobileNumber();
        // The boxed id list is copied into an int array for the API call, in insertion order.
        int[] submissionIdsArray = new int[submissionIds.size()];
        for (int i = 0; i < submissionIds.size(); i++) {
            submissionIdsArray[i] = submissionIds.get(i);
        }
        apiClient.getTaskDetail(token,
                locale,
                submissionIdsArray
        ).enqueue(new Callback<TaskDetail>() {
            @Override
            public void onResponse(Call<TaskDetail> call, Response<TaskDetail> response) {
                LoadingHelper.hide();
                // Both 200 and 201 count as success; any other code shows a generic toast and
                // keeps the current adapter.
                if ((response.code() == 201) || (response.code() == 200)) {
                    ArrayList<Item> items = new ArrayList<>();
                    // Items are rebuilt from the same interlinks as in populateViews, so the list
                    // order matches the first adapter.
                    for (Interlink interlink : facilityProviderModel.getInterlinks()) {
                        items.addAll(interlink.getItems());
                    }
                    formLinksAdapter = new FormLinksAdapter(BookingSummaryActivity.this, items, facilityProviderModel.getFacility().getMandatoryPrapatra(),
                            response.body().getSubmissionListMap(),
                            false,
                            true,
                            getSupportFragmentManager(),
                            true);
                    linksRecyclerView.setAdapter(formLinksAdapter);
                } else {
                    FormatUtils.showToast(getResources().getString(R.string.oops_something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<TaskDetail> call, Throwable t) {
                LoadingHelper.hide();
                // Any transport failure is reported to the user as no internet.
                FormatUtils.showToast(getResources().getString(R.string.no_internet));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying a form_submission_id other than -1 count; request and result codes
        // are not checked, so any returning activity with that extra is recorded.
        if ((data != null) && (data.getIntExtra("form_submission_id", -1) != -1)) {
            submissionIds.add(data.getIntExtra("form_submission_id", -1));
            // Each form id is kept at most once; a result without prapatra_id is recorded as -1.
            if (!prapatraIds.contains(data.getIntExtra("prapatra_id", -1))) {
                prapatraIds.add(data.getIntExtra("prapatra_id", -1));
            }
            // The list is refreshed here, and onResume reapplies the mandatory-form gate when this
            // screen returns to the foreground.
            submitFormSubmissions();
        }
    }

    @Override
    public void onClick(View view) {
        // This is a separate if, so the pay-later case never reaches the else-if chain below;
        // payAndBook is set before submitting because the response callback reads it.
        if (view.equals(payLaterButton)) {
            payAndBook = false;
            submitBooking();
        }
        if (view.equals(payAndBookButton)) {
            payAndBook = true;
            submitBooking();
        } else if (view.equals(viewOrderButton)) {
            // The tag comes from showBookingFailure or showBookingSuccess; a retry reuses whatever
            // payAndBook the last button click left.
            if (viewOrderButton.getTag().equals("try_again")) {
                submitBooking();
            } else {
                Intent detailsIntent = new Intent(this, BookingHistoryDetailActivity.class);
                detailsIntent.putExtra("booking_id", bookingId);
                detailsIntent.putExtra("booking_history_force_path", true);
                // NEW_TASK with CLEAR_TOP opens the details screen, passing the booking id and a
                // flag forcing the history path.
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(detailsIntent);
            }
            // After either action the button stays disabled until a later result screen re-enables
            // it, so repeated taps do nothing meanwhile.
            viewOrderButton.setEnabled(false);
            viewOrderButton.setClickable(false);
        }
    }

    private void submitBooking() {
        // The mandatory-form gate is checked again at submit time; when it fails, only a toast is
        // shown and nothing is sent.
        if (!updateSubmitAvailability()) {
            Toast.makeText(this, "Kindly submit mandatory details.", Toast.LENGTH_SHORT).show();
        } else {

            LoadingHelper.show(this);
            String token = "Token token=" + sessionPreferences.getToken() + ",mobile_number=" + sessionPreferences.getMobileNumber();
            // The provider id is null when no provider was chosen, and every recorded submission
            // id goes into the request.
            BookingRequest bookingRequest = new BookingRequest(
                    facilityId,
                    selectedDateForRequest,
                    startTime,
                    endTime,
                    peopleCount,
                    durationMap.getDuration(),
                    serviceProvider != null? serviceProvider.getId(): null,
                    submissionIds);
            BookingRequestModel bookingRequestModel = new BookingRequestModel(bookingRequest);
            Call<BookingResponse> call;
            // Paid and unpaid bookings use different endpoints with the same token and request
            // body.
            if (payAndBook) {
                call = apiClient.createBookingWithPayment(token, bookingRequestModel);
            } else {
                call = apiClient.createBooking(token, bookingRequestModel);
            }
            call.enqueue(new Callback<BookingResponse>() {
                @Override
                public void onResponse(Call<BookingResponse> call, Response<BookingResponse> response) {
                    LoadingHelper.hide();
                    // Success needs a body whose isSuccess is true; bookingId is stored before
                    // branching because both the payment service and the details screen read it.
                    if (response != null && response.body() != null && response.body().isSuccess()) {
                        bookingId = response.body().getId();
                        if (payAndBook) {
                            startPaymentService(response.body());
                        } else {
                            showBookingSuccess();
                        }
                    } else {
                        // A 422 status leads to the slot-unavailable panel; any other unsuccessful
                        // response shows the retryable failure panel.
                        if (response.code() == 422) {
                            showSlotNotAvailable();
                        } else {
                            showBookingFailure();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BookingResponse> call, Throwable t) {
                    LoadingHelper.hide();
                    showBookingFailure();
                }
            });
        }
    }

    /**
     * Starts a service, not an activity, resolved by fully qualified class name; the display id is
     * uppercased for ORDER_ID, the booking id is sent as both product and resource id, and the
     * amount is the PRICE extra converted to float.
     */
    private void startPaymentService(BookingResponse response) {
        Intent i = new Intent();
        i.setClassName(this, "com.vellaza.paymentmodulelib.PaymentService");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("ORDER_ID", response.getDisplayId().toUpperCase());
        i.putExtra("PRODUCT_ID", bookingId);
        i.putExtra("PAYMENT_ID", response.getPaymentId());
        i.putExtra("SCREEN_TYPE", "booking");
        i.putExtra("AMOUNT", (float) intent.getIntExtra("PRICE", 0));
        i.putExtra("RESOURCE_ID", bookingId);
        i.putExtra("RESOURCE_TYPE", "booking");
        startService(i);
    }

    /**
     * Replaces the summary with the status panel, marks the booking done so back skips the dialog,
     * and tags the button so the next click opens details.
     */
    private void showBookingSuccess() {
        bookingSucceeded = true;
        toolbar.setTitle(getResources().getString(R.string.text_booking_success));
        setSupportActionBar(toolbar);
        drawerHelper.getToggle().setIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bookingSummaryLayout.setVisibility(View.GONE);
        submissionStatusLayout.setVisibility(View.VISIBLE);
        requestSentText.setVisibility(View.GONE);
        viewOrderButton.setText(getResources().getString(R.string.btn_view_details));
        viewOrderButton.setTag("view_details");
        paymentStatusImage.setImageResource(R.drawable.icon_success);
        successText.setText(getResources().getString(R.string.text_booking_success));
        viewOrderButton.setEnabled(true);
        viewOrderButton.setClickable(true);
    }

    /**
     * bookingSucceeded is left unchanged, so back still asks for confirmation; the try_again tag
     * makes the button resubmit.
     */
    private void showBookingFailure() {
        toolbar.setTitle(getResources().getString(R.string.text_booking_failure));
        setSupportActionBar(toolbar);
        drawerHelper.getToggle().setIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bookingSummaryLayout.setVisibility(View.GONE);
        submissionStatusLayout.setVisibility(View.VISIBLE);
        requestSentText.setVisibility(View.GONE);
        viewOrderButton.setText(getResources().getString(R.string.try_again));
        viewOrderButton.setTag("try_again");
        paymentStatusImage.setImageResource(R.drawable.ic_booking_failure_icon);
        successText.setText(getResources().getString(R.string.text_booking_failure));
        viewOrderButton.setEnabled(true);
        viewOrderButton.setClickable(true);
    }

    private void showSlotNotAvailable() {
        // Counts as finished so back navigates up, and the button is hidden so this panel offers
        // no retry or details.
        bookingSucceeded = true;
        toolbar.setTitle(getResources().getString(R.string.text_booking_failure));
        setSupportActionBar(toolbar);
        drawerHelper.getToggle().setIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bookingSummaryLayout.setVisibility(View.GONE);
        submissionStatusLayout.setVisibility(View.VISIBLE);
        requestSentText.setVisibility(View.GONE);
        viewOrderButton.setVisibility(View.GONE);
        paymentStatusImage.setImageResource(R.drawable.ic_booking_failure_icon);
        successText.setText(getResources().getString(R.string.slot_not_available));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the button dimming whenever the screen returns, for example after a form
        // activity closes.
        updateSubmitAvailability();
    }

    // Dims the booking buttons until every mandatory form has been submitted.
    private boolean updateSubmitAvailability() {
        // Only an adapter with items and a non-empty mandatory list can block booking; with
        // mandatory ids 3 and 7 and only 3 returned, alpha is 0.5 and false is returned, and once
        // 7 arrives it becomes 1.0 and true.
        if (formLinksAdapter != null && formLinksAdapter.getItemCount() > 0) {
            if (mandatoryPrapatra != null && mandatoryPrapatra.size() > 0) {
                if (prapatraIds.containsAll(mandatoryPrapatra)) {
                    bottomButtonContainer.setAlpha(1.0f);
                    return true;
                }
                bottomButtonContainer.setAlpha(0.5f);
                return false;
            }
        }
        bottomButtonContainer.setAlpha(1.0f);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Before success the dialog is non-cancelable, so it must be answered through its own
        // buttons.
        if (!bookingSucceeded) {
            StayLeaveDialog stayLeaveDialog = new StayLeaveDialog();
            stayLeaveDialog.setCancelable(false);
            stayLeaveDialog.show(getSupportFragmentManager(), "ConfirmationDialog");
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }
}
