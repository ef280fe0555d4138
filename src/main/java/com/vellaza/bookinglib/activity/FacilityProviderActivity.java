/*
 * Lets a user choose a date, seat count, duration and a time slot or provider for one facility,
 * then hands the choice to BookingSummaryActivity. Each change of date, seats or duration goes
 * through fetchProviders. Its Retrofit callback does not touch the UI; it posts a sticky
 * FacilityProviderPosition, which onFacilityProviderEvent receives while the activity is
 * registered between onStart and onStop. That handler calls showProviderSlots or showMessage. The
 * selection fields are shared by the adapters' listeners, cleared by resetSelection and read by
 * updateContinueButton. When only a facility id arrives, the form is built after the first answer,
 * in loadFacilityFromProvider.
 */
package com.vellaza.bookinglib.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.BookingApi;
import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.baselib.model.booking_model.FacilityProviderModel;
import com.vellaza.baselib.model.booking_model.ServiceProvider;
import com.vellaza.baselib.model.booking_model.ServiceProviderSlot;
import com.vellaza.baselib.model.booking_model.Slot;
import com.vellaza.baselib.ui.LoadingHelper;
import com.vellaza.baselib.util.ButtonDrawableFactory;
import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.adapter.DurationAdapter;
import com.vellaza.bookinglib.adapter.ProviderAdapter;
import com.vellaza.bookinglib.adapter.ProviderSlotAdapter;
import com.vellaza.bookinglib.adapter.SeatAdapter;
import com.vellaza.bookinglib.adapter.SlotAdapter;
import com.vellaza.bookinglib.adapter.SlotAdapter2;
import com.vellaza.bookinglib.common.ApplicationViewSpinner;
import com.vellaza.bookinglib.fragment.FacilityDetailDialog;
import com.vellaza.bookinglib.fragment.ProviderDetailDialog;
import com.vellaza.bookinglib.holder.FacilityProviderPosition;
import com.vellaza.language.manager.LanguageManager;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields, not in the views. Every request reads calendar, peopleCount and
 * selectedDuration, and the continue intent copies the selection fields.
 */
public class FacilityProviderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Either the parcel from the intent, or, when opened by id, a placeholder holding only the id
     * until loadFacilityFromProvider swaps in the response's facility.
     */
    private Facility facility;
    private BookingApi bookingApi = ApiProvider.getBookingApi();
    /**
     * isFromFacilityList becomes true once the form has been built, which keeps it from being
     * built again. isSlotMode records the active tab (true for time, false for resource), so a
     * refetch reopens the same tab.
     */
    private boolean isFromFacilityList, isSlotMode = true;

    private ProviderAdapter providersAdapter;
    private ProviderSlotAdapter serviceProvidersAdapter;
    private SlotAdapter2 slotGridAdapter;

    private ApplicationTextView timeTabText, resourceTabText, pricePerPersonText, dateText, prevDateText, nextDateText, noDataText;
    private LinearLayout noOfPersonContainer, priceContainer, tabsHeaderContainer, timeRelevantContainer, resourceRelevantContainer, containerTop, onlySlotContainer,noDataContainer,dateParent;

    private RecyclerView slotSelectorRecycler, slotsRecycler, providersRecycler;
    private LinearLayoutManager slotSelectorLayoutManager, providersLayoutManager;
    private SlotAdapter slotsAdapter;

    private Button continueButton;
    private ExpandableListView providersList;
    /**
     * Latest successful answer; set to null when a request fails or the body reports no success,
     * and the tab handlers show a message in that case.
     */
    private FacilityProviderModel providerModel;
    /**
     * selectedProvider comes from the time tab's provider list and defaultProvider from the
     * resource tab's per-provider slots. Each listener clears the other, and the continue handler
     * sends whichever is set.
     */
    private ServiceProvider selectedProvider, defaultProvider;
    private ServiceProviderSlot selectedProviderSlot;
    private Slot selectedSlot;
    /**
     * Index of the slot shown in the horizontal pager; the chevrons step from it.
     */
    private int selectedSlotIndex;
    private DurationMap selectedDuration;

    private ImageView chevronLeft, chevronRight;
    private ApplicationViewSpinner noOfPersonSpinner, durationSpinner;
    private LinearLayout dateContainer;

    /**
     * Total shown on the form and sent to the summary; with per-person pricing it is peopleCount
     * times the duration price.
     */
    private int price;
    /**
     * Stays 1 until setupBookingForm replaces it with the smallest seat count.
     */
    private int peopleCount = 1;

    /**
     * Selected day; it keeps the time of day from when the activity was created, which matters for
     * the before and after checks against today and maxDate.
     */
    private Calendar calendar = Calendar.getInstance();
    private RelativeLayout noOfPersonLayout, durationLayout;
    private GridLayoutManager slotsLayoutManager;

    private DatePickerDialog datePickerDialog;
    /**
     * today is set when the form is built; maxDate stays null when the facility has no advance
     * booking days.
     */
    private Calendar today,maxDate;

    private List<DurationMap> durationMaps;

    private String facilityLabel,providerLabel;
    private ApplicationButton tryAgainButton;
    /**
     * True only when the latest fetch got a successful HTTP answer; showMessage offers try-again
     * only when this is false.
     */
    private boolean  hasLoaded;

    /**
     * 0 when the intent carries no id.
     */
    private Integer facilityId;

    /**
     * Read by getLayoutId to choose the not-found layout.
     */
    private boolean facilityNotFound = false;

    /**
     * Reads the extras. With a full facility it builds the form at once; with only an id it waits
     * for the first response. Both paths fetch with updateLabels true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        facility = getIntent().getParcelableExtra("facility");
        isFromFacilityList = getIntent().getBooleanExtra("isFromFacilityList", false);
        facilityLabel = getIntent().getStringExtra("facility_label");
        providerLabel = getIntent().getStringExtra("provider_label");

        facilityId = getIntent().getIntExtra("facility_id",0);

        selectedDuration = getIntent().getParcelableExtra("selectedDuration");

        // Binding and form setup need the facility's capacity, durations and price flags, so they
        // only run here when the parcel was passed.
        if (isFromFacilityList) {
            drawerHelper.getToggle().setIndicatorEnabled(false);

            toolbar.setTitle("" + facility.getName());
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setModuleId(14L);

            bindViews();
            setupBookingForm();

            updateAllocationVisibility();
        }else{
            // Placeholder whose only role is to supply the id for the first request.
            facility = new Facility();
            facility.setId(facilityId);
        }

        // Passes true so the labels in the response replace any labels from the intent.
        fetchProviders(true);
    }

    /**
     * Must run after the content view is set. It binds the message views first, then the form and
     * tab views, and routes every click to onClick.
     */
    private void bindViews() {
        bindMessageViews();
        containerTop = findViewById(R.id.llContainerTop);
        noOfPersonContainer = findViewById(R.id.llNoOfPersonContainer);
        priceContainer = findViewById(R.id.llPriceContainer);
        tabsHeaderContainer = findViewById(R.id.llTabsHeaderContainer);
        dateParent = findViewById(R.id.llDateParent);

        dateContainer = findViewById(R.id.llDateContainer);
        dateContainer.setOnClickListener(this);

        noOfPersonLayout = findViewById(R.id.rlNoOfPersonSpinner);
        noOfPersonLayout.setOnClickListener(this);
        durationLayout = findViewById(R.id.rlDurationSpinner);
        durationLayout.setOnClickListener(this);

        prevDateText = findViewById(R.id.tvPrevDate);
        // Underlines the previous and next date links so they read as links.
        prevDateText.setPaintFlags(prevDateText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        prevDateText.setOnClickListener(this);

        nextDateText = findViewById(R.id.tvNextDate);
        nextDateText.setPaintFlags(nextDateText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        nextDateText.setOnClickListener(this);

        pricePerPersonText = findViewById(R.id.tvPricePerPerson);
        dateText = findViewById(R.id.tvDate);
        dateText.setText(getSelectedDateText());

        resourceTabText = findViewById(R.id.btnTabResourceRelevant);

        // Without a provider label the tab keeps its layout text.
        if(providerLabel!=null) {
            resourceTabText.setText(String.format(getResources().getString(R.string.check_resource_relevant_slots), providerLabel));
        }

        timeTabText = findViewById(R.id.btnTabTimeRelevant);
        chevronLeft = findViewById(R.id.ivChevronLeft);
        chevronRight = findViewById(R.id.ivChevronRight);

        chevronLeft.setOnClickListener(this);
        chevronRight.setOnClickListener(this);

        resourceTabText.setOnClickListener(this);
        timeTabText.setOnClickListener(this);

        providersList = findViewById(R.id.expandableProviders);
        providersRecycler = findViewById(R.id.rvProviders);
        slotsRecycler = findViewById(R.id.rvSlots);
        slotSelectorRecycler = findViewById(R.id.rvSlotSelector);
        noOfPersonSpinner = findViewById(R.id.noOfPersonViewSpinner);
        durationSpinner = findViewById(R.id.durationSpinner);
    }

    /**
     * The views showMessage touches. Opened by facility id alone, a failed first request binds
     * only these, since the form cannot be built before the facility is known.
     */
    private void bindMessageViews() {
        timeRelevantContainer = findViewById(R.id.llTimeRelevantContainer);
        resourceRelevantContainer = findViewById(R.id.llResourceRelevantContainer);
        onlySlotContainer = findViewById(R.id.llOnlySlotContainer);
        noDataContainer = findViewById(R.id.llNoDataContainer);
        noDataText = findViewById(R.id.tvNoDataToDisplay);

        continueButton = findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);

        tryAgainButton = findViewById(R.id.btnTryAgain);
        StateListDrawable drawable = ButtonDrawableFactory.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        tryAgainButton.setBackground(drawable);
        tryAgainButton.setOnClickListener(this);
    }

    /**
     * Builds the spinners, price row, slot pager and date picker from the facility. Seat counts
     * run from capacityMin to capacityMax inclusive: for example, min 2 and max 4 give [2, 3, 4].
     * If min is above max the list is empty and peopleCount stays unchanged.
     */
    private void setupBookingForm() {
        ArrayList<Integer> seats = new ArrayList<>();
        for (int i = facility.getCapacityMin(); i <= facility.getCapacityMax(); i++) {
            seats.add(i);
        }

        // With neither a price nor adjustable capacity the top row has nothing to show, so it is
        // hidden and the date row is centred with a 20dp top margin.
        if(!facility.getHasPrice() && !facility.getAllowIncreasedCapacity()){
            containerTop.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, FormatUtils.dpToPx(20), 0, 0);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            dateParent.setLayoutParams(layoutParams);
        }

        SeatAdapter seatAdapter = new SeatAdapter(this, seats);
        noOfPersonSpinner.setAdapter(seatAdapter);
        // peopleCount takes the first seat count, for example 2 for the list [2, 3, 4].
        if (seats.size() > 0) {
            noOfPersonSpinner.setSelection(0);
            peopleCount = seats.get(0);
        }

        durationMaps = facility.getDurationMapList();
        DurationAdapter durationAdapter = new DurationAdapter(this, durationMaps);
        durationSpinner.setAdapter(durationAdapter);
        if (durationMaps.size() > 0) {
            // A duration passed in the intent is matched by id; if no id matches, the spinner
            // keeps its default and selectedDuration keeps the passed value.
            if(selectedDuration!=null){
                for(int i=0; i<durationMaps.size(); i++) {
                    if(durationMaps.get(i).getId().equals(selectedDuration.getId())){
                        durationSpinner.setSelection(i);
                    }
                }
            }else {
                durationSpinner.setSelection(0);
                selectedDuration = durationMaps.get(0);
            }

            // With only one duration there is nothing to choose, so the row is made transparent
            // and unclickable.
            if(durationMaps.size() == 1){
                durationLayout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                durationLayout.setClickable(false);
                durationSpinner.setClickable(false);
            }
        }

        if (facility.getHasPrice() && selectedDuration != null) {
            priceContainer.setVisibility(View.VISIBLE);
            // For example, a duration price of 500 with 3 people gives 1500 when priced per
            // person, and 500 otherwise.
            price = facility.getIsPricePerPerson() ? peopleCount * selectedDuration.getPrice() : selectedDuration.getPrice();
            pricePerPersonText.setText(FormatUtils.formatPrice("" + price) + " /-");
        }else {
            // Without a price row, padding keeps a gap under the seats row.
            noOfPersonContainer.setPadding(0,0,0, FormatUtils.dpToPx(10));
            priceContainer.setVisibility(View.GONE);
        }

        // Availability depends on the seat count, so a new count clears the selection and
        // refetches. The price is recomputed only when the duration price is above zero.
        noOfPersonSpinner.setOnItemSelectedListener(new ApplicationViewSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                peopleCount = seats.get(position);

                if (facility.getHasPrice() && selectedDuration != null && selectedDuration.getPrice() > 0) {
                    if (facility.getIsPricePerPerson()) {
                        price = peopleCount * selectedDuration.getPrice();
                    } else {
                        price = selectedDuration.getPrice();
                    }
                    pricePerPersonText.setText(FormatUtils.formatPrice("" + price) + " /-");
                }

                resetSelection();
                fetchProviders(false);
            }
        });

        durationSpinner.setOnItemSelectedListener(new ApplicationViewSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                selectedDuration = durationMaps.get(position);

                // Unlike a change of seats, a change of duration also takes a zero price, so a
                // free duration does not keep the previous duration's price.
                if (facility.getHasPrice() && selectedDuration != null) {
                    if (facility.getIsPricePerPerson()) {
                        price = peopleCount * selectedDuration.getPrice();
                    } else {
                        price = selectedDuration.getPrice();
                    }
                    pricePerPersonText.setText(FormatUtils.formatPrice("" + price) + " /-");
                }

                resetSelection();
                fetchProviders(false);
            }
        });

        // When capacity cannot be increased, the seats row is hidden and peopleCount stays at the
        // first seat count.
        if (!facility.getAllowIncreasedCapacity())
            noOfPersonContainer.setVisibility(View.GONE);

        // Snaps the horizontal slot pager to one slot per page.
        new PagerSnapHelper().attachToRecyclerView(slotSelectorRecycler);
        slotSelectorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        // When scrolling stops, the first fully visible page becomes the selected slot. The
        // handler loads that slot's providers, drops any chosen provider and hides each chevron at
        // its end of the list. Position -1, when no page is fully visible, changes nothing but the
        // adapter's highlight.
        slotSelectorRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int pos = slotSelectorLayoutManager.findFirstCompletelyVisibleItemPosition();
                    slotsAdapter.setSelectedPosition(pos);

                    if (pos >= 0) {
                        chevronLeft.setVisibility(View.VISIBLE);
                        chevronRight.setVisibility(View.VISIBLE);
                        loadProvidersForSlot(providerModel.getSlots().get(pos), pos);
                        selectedSlot = providerModel.getSlots().get(pos);
                        selectedSlotIndex = pos;
                        selectedProvider = null;
                        updateContinueButton();
                    }

                    if (pos == 0)
                        chevronLeft.setVisibility(View.GONE);
                    if (pos == providerModel.getSlots().size() - 1)
                        chevronRight.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Returning true consumes every touch, so the pager cannot be dragged. Only the chevrons
        // move it, and their smooth scroll ends in the idle state that the listener above handles.
        slotSelectorRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The previous link starts hidden because the form opens on the current day.
        today = Calendar.getInstance();
        prevDateText.setVisibility(View.INVISIBLE);
        // Picking a date keeps the time of day in calendar, updates the label, clears the
        // selection and refetches.
        datePickerDialog = new DatePickerDialog(FacilityProviderActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int newYear, int newMonth, int newDay) {
                        // Store the selected date into Calendar
                        calendar.set(newYear, newMonth, newDay);
                        dateText.setText(getSelectedDateText());
                        resetSelection();
                        fetchProviders(false);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        // The minimum sits just before the current moment, so earlier days cannot be chosen in the
        // dialog.
        datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis() - 1000);
        // Without advance booking days, maxDate stays null, and the next-date handler sets no
        // limit.
        if(facility.getAdvanceBookingDays()!=null) {
            // The cut-off is the current moment plus the advance days, with the hour and minute
            // fields cleared; for example, 7 days gives a limit on the seventh day ahead.
            maxDate = Calendar.getInstance();
            maxDate.add(Calendar.DATE, facility.getAdvanceBookingDays());
            maxDate.set(Calendar.HOUR, 0);
            maxDate.set(Calendar.MINUTE, 0);
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

            // The next link is hidden when the cut-off is not after the current moment, as with
            // zero advance days.
            if (!today.before(maxDate)) {
                nextDateText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Starts one availability request and shows the loader. updateLabels is true only on the first
     * load and on try-again; in that case the response's facility and provider labels replace the
     * current ones.
     */
    private void fetchProviders(final boolean updateLabels) {
        LoadingHelper.show(this);
        hasLoaded = false;
        locale = LanguageManager.getInstance().getLocale();
        // A kept answer of an earlier request, or of a closed screen, is superseded by this one.
        EventBus.getDefault().removeStickyEvent(FacilityProviderPosition.class);
        // A null duration is passed through as is when the facility has no duration selected.
        Integer duration = null;
        if(selectedDuration != null)
            duration = selectedDuration.getDuration();
        // Authorization value built from the stored session token and mobile number.
        String token = "Token token=" + sessionPreferences.getToken() + ",mobile_number=" + sessionPreferences.getMobileNumber();
        // The date goes as year-month-day from getSelectedDateRequest, along with the current seat
        // count.
        Call<FacilityProviderModel> call = bookingApi.getFacilityProviders(token, locale, "" + facility.getId(), getSelectedDateRequest(), peopleCount,duration);
        call.enqueue(new Callback<FacilityProviderModel>() {
            @Override
            public void onResponse(Call<FacilityProviderModel> call, Response<FacilityProviderModel> response) {
                LoadingHelper.hide();
                int code = response.code();

                if (response.isSuccessful()) {
                    if(updateLabels && response.body()!=null){
                        facilityLabel = response.body().getFacilityLabel();
                        providerLabel = response.body().getProviderLabel();
                    }
                    hasLoaded = true;
                    // The result is posted as a sticky event rather than handled inline. It is
                    // kept while the activity is stopped and reaches onFacilityProviderEvent once
                    // it registers again in onStart.
                    EventBus.getDefault().postSticky(new FacilityProviderPosition(response.body(), code));
                } else
                    EventBus.getDefault().postSticky(new FacilityProviderPosition(null, code));
            }

            // A transport failure is reported with status 0, which the event handler shows as no
            // internet.
            @Override
            public void onFailure(Call<FacilityProviderModel> call, Throwable t) {
                LoadingHelper.hide();
                EventBus.getDefault().postSticky(new FacilityProviderPosition(null, 0));
            }
        });
    }

    /**
     * Called again from onFacilityProviderEvent on a 404, which is why it reads facilityNotFound.
     */
    @Override
    protected int getLayoutId() {
        if(facilityNotFound)
            return R.layout.activity_not_found;
        else
            return R.layout.activity_facility_provider;
    }

    /**
     * One handler for every clickable view, told apart by identity. Tab clicks are also triggered
     * by showProviderSlots through performClick.
     */
    @Override
    public void onClick(View v) {
        // Selecting the resource tab highlights it, clears highlights in both adapters when both
        // exist, clears the selection and hides continue. It then shows the resource list, or a
        // message when there is no model.
        if (v.equals(resourceTabText)) {
            isSlotMode = false;
            resourceTabText.setBackgroundColor(getResources().getColor(R.color.primary_color_one));
            resourceTabText.setTextColor(getResources().getColor(R.color.color_white));
            timeTabText.setBackgroundColor(getResources().getColor(R.color.color_white));
            timeTabText.setTextColor(getResources().getColor(R.color.color_active_text));

            if (providersAdapter != null && serviceProvidersAdapter != null) {
                providersAdapter.clearSelection();
                serviceProvidersAdapter.clearSelection();
            }
            resetSelection();
            updateContinueButton();

            if (providerModel != null) {
                timeRelevantContainer.setVisibility(View.GONE);
                resourceRelevantContainer.setVisibility(View.VISIBLE);
            } else
                showMessage(String.format(getResources().getString(R.string.txt_no_provider_available), providerLabel) + ",\n" + getResources().getString(R.string.txt_select_another_date));
        } else if (v.equals(timeTabText)) {
            // Mirror of the resource tab branch for the time tab.
            isSlotMode = true;
            timeTabText.setBackgroundColor(getResources().getColor(R.color.primary_color_one));
            timeTabText.setTextColor(getResources().getColor(R.color.color_white));
            resourceTabText.setBackgroundColor(getResources().getColor(R.color.color_white));
            resourceTabText.setTextColor(getResources().getColor(R.color.color_active_text));

            if (providersAdapter != null && serviceProvidersAdapter != null) {
                providersAdapter.clearSelection();
                serviceProvidersAdapter.clearSelection();
            }
            resetSelection();
            updateContinueButton();

            if (providerModel != null) {
                timeRelevantContainer.setVisibility(View.VISIBLE);
                resourceRelevantContainer.setVisibility(View.GONE);
            } else
                showMessage(getResources().getString(R.string.txt_no_slots_available) + ",\n" + getResources().getString(R.string.txt_select_another_date));
        } else if (v.equals(dateContainer)) {
            datePickerDialog.show();
        } else if (v.equals(durationLayout)) {
            durationSpinner.performClick();
        } else if (v.equals(noOfPersonLayout)) {
            noOfPersonSpinner.performClick();
        } else if (v.equals(continueButton)) {

            // Carries the full selection and the raw model to the summary screen. The provider
            // sent is the one chosen in the time tab, or failing that the one from the resource
            // tab.
            Intent intent = new Intent(this, BookingSummaryActivity.class);
            intent.putExtra("facility", facility);
            intent.putExtra("FACILITY_PROVIDER", providerModel);
            intent.putExtra("SELECTED_DATE",getSelectedDateText());
            intent.putExtra("SELECTED_DATE_FOR_REQUEST",getSelectedDateRequest());
            intent.putExtra("SELECTED_SLOT", selectedSlot);
            intent.putExtra("SELECTED_PROVIDER_SLOT", selectedProviderSlot);
            intent.putExtra("SELECTED_DURATION", selectedDuration);
            intent.putExtra("SELECTED_PROVIDER", selectedProvider == null ? defaultProvider : selectedProvider);
            intent.putExtra("SELECTED_PEOPLE_COUNT", peopleCount);
            intent.putExtra("PRICE", price);
            // NEW_TASK together with CLEAR_TOP clears any activities above an existing summary
            // screen in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v.equals(chevronLeft)) {
            // Each chevron scrolls one page; the scroll listener then updates the selected slot.
            if (selectedSlotIndex > 0)
                slotSelectorRecycler.smoothScrollToPosition(selectedSlotIndex - 1);
        } else if (v.equals(chevronRight)) {
            if (providerModel.getSlots().size() > selectedSlotIndex)
                slotSelectorRecycler.smoothScrollToPosition(selectedSlotIndex + 1);
        } else if (v.equals(prevDateText)) {
            // calendar was created before today, so on the starting day it is not after today. The
            // link then hides instead of stepping back; for example, from tomorrow one tap returns
            // to today and the next tap hides it.
            if (calendar.after(today)) {
                nextDateText.setVisibility(View.VISIBLE);
                calendar.add(Calendar.DATE, -1);
                datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dateText.setText(getSelectedDateText());
                resetSelection();
                fetchProviders(false);
            } else
                prevDateText.setVisibility(View.INVISIBLE);
        } else if (v.equals(nextDateText)) {
            // Moving forward is bounded by maxDate, where the facility sets advance days. Each
            // step refetches and clears the selection, just like picking a date in the dialog.
            if (maxDate == null || calendar.before(maxDate)) {
                prevDateText.setVisibility(View.VISIBLE);
                calendar.add(Calendar.DATE, 1);
                datePickerDialog.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
                dateText.setText(getSelectedDateText());
                resetSelection();
                fetchProviders(false);
            }else nextDateText.setVisibility(View.INVISIBLE);

        } else if (v.equals(tryAgainButton)) {
            // Retries the same request and refreshes the labels.
            fetchProviders(true);
        }
    }

    /**
     * Sticky, so an answer posted while the activity was stopped arrives on the next onStart.
     * Removing it at once stops it from being delivered again. Status 200 or 201 goes to the
     * slots; any other status leads to a message or a layout change.
     */
    @Subscribe(sticky = true)
    public void onFacilityProviderEvent(FacilityProviderPosition result) {
        EventBus.getDefault().removeStickyEvent(result);
        providerModel = null;
        if (result.getStatusCode() == 200 || result.getStatusCode() == 201) {
            providerModel = result.getFacilityProvider();
            // A successful HTTP answer can still report no success in its body, which means there
            // is nothing to book on that day.
            if (providerModel.getSuccess())
                showProviderSlots();

            else {
                // This must run before providerModel is cleared below, since it reads the facility
                // from the model.
                if (!isFromFacilityList)
                    loadFacilityFromProvider();

                // Cleared so that tab clicks show the message instead of empty lists.
                providerModel = null;

                if (isSlotMode)
                    showMessage(getResources().getString(R.string.txt_no_slots_available) + ",\n" + getResources().getString(R.string.txt_select_another_date));
                else
                    showMessage(String.format(getResources().getString(R.string.txt_no_provider_available), providerLabel) + ",\n" + getResources().getString(R.string.txt_select_another_date));
            }
        } else {
            // When opened by id, bindViews never ran, so the views showMessage uses are bound
            // here.
            if (!isFromFacilityList)
                bindMessageViews();
            // handleUnauthorized is inherited from BaseActivity.
            if (result.getStatusCode() == 401)
                handleUnauthorized();
            else if (result.getStatusCode() == 404) {
                facilityNotFound = true;
                // Swapping the content view relies on getLayoutId reading facilityNotFound. The
                // flag must be set before this call, and the base views must be rebound
                // afterwards.
                setContentView(getLayoutId());
                initBaseViews();
            } else if (result.getStatusCode() == 0) {
                showMessage(getResources().getString(R.string.no_internet));
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {
                showMessage(getResources().getString(R.string.api_request_failed));
                Toast.makeText(this, getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the "appuser" allocation option, compared without regard to case, shows the two tabs,
     * with the time tab open. Any other value, including null, shows only the slot grid.
     */
    private void updateAllocationVisibility() {
        String providerOption = facility.getServiceProviderAllocationOption();
        if (providerOption != null && providerOption.equalsIgnoreCase("appuser")) {

            tabsHeaderContainer.setVisibility(View.VISIBLE);
            timeRelevantContainer.setVisibility(View.VISIBLE);
            resourceRelevantContainer.setVisibility(View.GONE);
            onlySlotContainer.setVisibility(View.GONE);
        } else {
            tabsHeaderContainer.setVisibility(View.GONE);
            timeRelevantContainer.setVisibility(View.GONE);
            resourceRelevantContainer.setVisibility(View.GONE);
            onlySlotContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the lists from providerModel. When opened by id it builds the form first. The
     * user-chooses-provider mode gets a slot pager, a provider list for the current slot and an
     * expandable list of each provider's slots. Other modes get a three-column slot grid.
     */
    private void showProviderSlots() {
        if (!isFromFacilityList)
            loadFacilityFromProvider();

        updateContinueButton();
        if (providerModel != null) {
            updateAllocationVisibility();
            noDataContainer.setVisibility(View.GONE);
            chevronLeft.setVisibility(View.GONE);
            // The right chevron is shown only when there is more than one slot to step to.
            if (providerModel.getSlots() != null && providerModel.getSlots().size() > 1)
                chevronRight.setVisibility(View.VISIBLE);
            else
                chevronRight.setVisibility(View.GONE);

            String providerOption = facility.getServiceProviderAllocationOption();
            if (providerOption != null && providerOption.equalsIgnoreCase("appuser")) {

                // Re-clicking the active tab reapplies its colours and visibility and clears any
                // old selection before the new lists are set.
                if (isSlotMode)
                    timeTabText.performClick();
                else
                    resourceTabText.performClick();

                List<Slot> slots = providerModel.getSlots();
                if (slots != null && slots.size() > 0) {
                    if (slots.size() == 1)
                        chevronRight.setVisibility(View.GONE);

                    // The pager restarts at the first slot, which becomes the selected slot with
                    // its providers loaded.
                    selectedSlotIndex = 0;
                    slotSelectorRecycler.setLayoutManager(slotSelectorLayoutManager);
                    slotsAdapter = new SlotAdapter(this, providerModel.getSlots(), slotSelectorRecycler);
                    slotSelectorRecycler.setAdapter(slotsAdapter);

                    selectedSlot = providerModel.getSlots().get(0);
                    loadProvidersForSlot(providerModel.getSlots().get(0), 0);

                    serviceProvidersAdapter = new ProviderSlotAdapter(this, providerModel.getServiceProviders(), providerModel.getServiceProviderSlots());
                    serviceProvidersAdapter.setListener(new ProviderSlotAdapter.SlotSelectionListener() {
                        @Override
                        public void onSlotSelected(ServiceProvider serviceProvider, ServiceProviderSlot slot) {
                            // A choice in the resource tab records the provider as defaultProvider
                            // and clears the time tab's choice, so only one source is ever sent.
                            defaultProvider = serviceProvider;
                            selectedProviderSlot = slot;
                            selectedSlot = null;
                            selectedProvider = null;
                            providersAdapter.clearSelection();
                            updateContinueButton();
                        }
                    });
                    providersList.setAdapter(serviceProvidersAdapter);
                    // Every provider group is expanded so all their slots show without tapping.
                    for (int i = 0; i < providerModel.getServiceProviders().size(); i++)
                        providersList.expandGroup(i);
                } else
                    showMessage(getResources().getString(R.string.txt_no_slots_available) + ",\n" + getResources().getString(R.string.txt_select_another_date));

            } else {
                List<Slot> slots = providerModel.getSlots();

                if (slots != null && slots.size() > 0) {
                    slotsLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
                    slotsRecycler.setLayoutManager(slotsLayoutManager);

                    slotGridAdapter = new SlotAdapter2(this, providerModel.getSlots(), null,-1);
                    slotGridAdapter.setListener(new SlotAdapter2.SlotClickListener() {
                        @Override
                        public void onSlotClicked(int group, int pos) {
                            // pos indexes providerModel's slot list, which is the list the grid
                            // adapter was given.
                            selectedSlot = providerModel.getSlots().get(pos);
                            updateContinueButton();
                        }
                    });
                    slotsRecycler.setAdapter(slotGridAdapter);
                } else
                    showMessage(getResources().getString(R.string.txt_no_slots_available) + ",\n" + getResources().getString(R.string.txt_select_another_date));
            }
        } else
            showMessage(getResources().getString(R.string.api_request_failed));
    }

    /**
     * Promotes a screen opened by id into the full form once the response carries the facility,
     * then opens the facility detail dialog.
     */
    private void loadFacilityFromProvider() {
        // Set first so that later responses do not build the form again.
        isFromFacilityList = true;
        facility = providerModel.getFacility();
        // The count sent before the form existed, for example 1. If the facility's minimum seat
        // count is 2, setupBookingForm changes peopleCount to 2 and the refetch below runs.
        int askedPeopleCount = peopleCount;
        drawerHelper.getToggle().setIndicatorEnabled(false);

        toolbar.setTitle("" + facility.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setModuleId(14L);

        bindViews();
        setupBookingForm();

        updateAllocationVisibility();
        showBookingDetail();
        // The first request went out before the facility's seats were known, so the slots are
        // asked again for the seat count that the form shows.
        if (peopleCount != askedPeopleCount)
            fetchProviders(false);
    }

    /**
     * Registering delivers any pending sticky answer at once, including one that arrived while
     * stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering before super keeps events from arriving once the activity has stopped. A
     * response that lands while stopped stays sticky and is delivered on the next onStart.
     */
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Display form with zero-padded day and month and a four-digit year; it returns an empty
     * string if formatting throws.
     */
    public String getSelectedDateText() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        try {
            return sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Server form, year-month-day without zero padding. Calendar months start at 0, hence the +1;
     * for example, MONTH 2 becomes "3".
     */
    public String getSelectedDateRequest() {
        return "" + calendar.get(Calendar.YEAR) +
                "-" + (calendar.get(Calendar.MONTH) + 1) +
                "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Opens the provider dialog with the provider and the current provider label.
     */
    public void showProviderDetail(ServiceProvider serviceProvider) {
        ProviderDetailDialog dialog = new ProviderDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("provider", serviceProvider);
        bundle.putString("provider_label",providerLabel);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "ProviderDetailFragment");
    }

    /**
     * Hides every content container and shows the text in the no-data area. Try-again appears only
     * when the latest fetch did not get a successful answer, so an empty but valid day offers no
     * retry.
     */
    private void showMessage(String message) {
        updateContinueButton();
        timeRelevantContainer.setVisibility(View.GONE);
        resourceRelevantContainer.setVisibility(View.GONE);
        onlySlotContainer.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.VISIBLE);
        noDataText.setText(message);

        if(hasLoaded)
            tryAgainButton.setVisibility(View.GONE);
        else
            tryAgainButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like back; the info item reopens the facility dialog. Every item is
        // reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_info) {
            showBookingDetail();
        }
        return true;
    }

    /**
     * Builds the provider list for one slot from the model's providers whose id appears in the
     * slot's provider ids, keeping the model's order. Each call creates a new adapter, given the
     * current selectedProvider and the slot index.
     */
    private void loadProvidersForSlot(Slot slot, int slotIndex) {
        List<ServiceProvider> providers = new ArrayList<>();
        for (int i = 0; i < providerModel.getServiceProviders().size(); i++) {
            if (slot.getServiceProviders().contains(providerModel.getServiceProviders().get(i).getId()))
                providers.add(providerModel.getServiceProviders().get(i));
        }

        providersLayoutManager = new LinearLayoutManager(this);
        providersRecycler.setLayoutManager(providersLayoutManager);

        providersAdapter = new ProviderAdapter(this, providers, selectedProvider,slotIndex);
        providersAdapter.setListener(new ProviderAdapter.ProviderSelectionListener() {
            @Override
            public void onProviderSelected(ServiceProvider serviceProvider, int selectedIndex) {
                // A choice in the time tab clears the resource tab's choice and takes the slot at
                // the adapter's index as selectedSlot.
                selectedProvider = serviceProvider;
                defaultProvider = null;
                serviceProvidersAdapter.clearSelection();
                selectedSlot = providerModel.getSlots().get(selectedIndex);
                updateContinueButton();
            }
        });
        providersRecycler.setAdapter(providersAdapter);
    }

    /**
     * Clears only the fields; adapter highlights are cleared by the tab handlers or replaced when
     * new adapters are built.
     */
    private void resetSelection() {
        selectedProvider = null;
        defaultProvider = null;
        selectedProviderSlot = null;
        selectedSlot = null;
    }

    /**
     * Continue needs a slot, and in "appuser" mode also a provider. For example, in that mode a
     * slot chosen without a provider keeps the button hidden.
     */
    private void updateContinueButton() {
        if (selectedProviderSlot != null || selectedSlot != null) {
            String providerOption = facility.getServiceProviderAllocationOption();
            if (providerOption == null || !providerOption.equalsIgnoreCase("appuser") || defaultProvider != null || selectedProvider != null)
                continueButton.setVisibility(View.VISIBLE);
            else
                continueButton.setVisibility(View.GONE);
        } else
            continueButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_booking, menu);
        // Makes sure the info item that opens the facility dialog is visible.
        menu.findItem(R.id.menu_info).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Does nothing until a facility is known.
     */
    public void showBookingDetail() {
        if (facility != null) {
            FacilityDetailDialog dialog = new FacilityDetailDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromDetailScreen", true);
            bundle.putParcelable("facility", facility);
            bundle.putString("facility_label",facilityLabel);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "BookingDetailFragment");
        }
    }

    /**
     * Selects the spinner entry whose id matches the given duration, or the first entry when the
     * argument is null. Before the form is built durationMaps is null; the exception is caught and
     * printed, and selectedDuration is left at the given value.
     */
    public void setDuration(DurationMap duration){
        try{
            selectedDuration = duration;
            if (durationMaps.size() > 0) {
                if(duration!=null){
                    for(int i=0; i<durationMaps.size(); i++) {
                        if(durationMaps.get(i).getId().equals(duration.getId())){
                            durationSpinner.setSelection(i);
                        }
                    }
                }else {
                    durationSpinner.setSelection(0);
                    selectedDuration = durationMaps.get(0);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public DurationMap getDuration(){
        return selectedDuration;
    }


}
