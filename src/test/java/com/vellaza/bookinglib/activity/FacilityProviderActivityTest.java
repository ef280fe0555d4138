/*
 * Robolectric tests for the booking form. They open it either as a list row's Book Now would or
 * with only a facility id, then check the slot grid for plain facilities, the time and resource
 * tabs for facilities with providers, pricing by seats and duration, date limits and the error
 * states. openFromList gets the facility through ApiProvider's booking API, so the intent matches
 * what the list sends. After each action that makes the form ask the server, settle waits for the
 * progress dialog to go before asserting. Every controller is kept so the @After step can pause
 * and stop it.
 */
package com.vellaza.bookinglib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.booking_model.BookingRequest;
import com.vellaza.baselib.model.booking_model.BookingRequestModel;
import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.FacilitiesListModel;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.baselib.model.booking_model.ServiceProvider;
import com.vellaza.baselib.model.booking_model.ServiceProviderSlot;
import com.vellaza.baselib.model.booking_model.Slot;
import com.vellaza.baselib.util.SessionPreferences;
import com.vellaza.bookinglib.BookingTestSupport;
import com.vellaza.bookinglib.R;
import com.vellaza.stubs.BookingServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class FacilityProviderActivityTest extends BookingTestSupport {

    /**
     * Same day-month-year form the form shows in tvDate and sends as SELECTED_DATE.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private final List<ActivityController<FacilityProviderActivity>> controllers = new ArrayList<>();

    /** Stops the screens, so they leave the shared EventBus. */
    @After
    public void closeScreens() {
        for (ActivityController<FacilityProviderActivity> c : controllers) {
            c.pause().stop();
        }
    }

    /** Opens the form the way a list row's Book Now does, with the facility the list call returns. */
    private FacilityProviderActivity openFromList(String name) throws Exception {
        // Asks page 1 filtered by the name and takes the first result, so the name must bring its
        // facility first. The first of its durations becomes the selected one.
        FacilitiesListModel list = ApiProvider.getBookingApi().getFacilitiesList(AUTH, "en", 1, name).execute().body();
        Facility facility = list.getFacilities().get(0);
        Intent intent = new Intent().putExtra("facility", facility)
                .putExtra("selectedDuration", facility.getDurationMapList().get(0))
                .putExtra("isFromFacilityList", true)
                .putExtra("facility_label", list.getFacilityLabel())
                .putExtra("provider_label", list.getServiceProviderLabel());
        return start(intent);
    }

    private FacilityProviderActivity start(Intent intent) {
        ActivityController<FacilityProviderActivity> c = Robolectric.buildActivity(FacilityProviderActivity.class, intent);
        controllers.add(c);
        // setup runs create, start and resume before the activity is returned.
        return c.setup().get();
    }

    /** Waits until the progress shown while the form asks the server is gone. */
    private static void settle() {
        // Also true when no dialog was ever shown, so it returns at once if the form has not yet
        // shown progress.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    private static void click(FacilityProviderActivity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static void chooseSeats(FacilityProviderActivity a, int position) {
        a.findViewById(R.id.rlNoOfPersonSpinner).performClick();
        ListView seats = ShadowDialog.getLatestDialog().findViewById(R.id.lvColors);
        // Positions start at 0, so position 2 picks three seats, as the yoga test reads back.
        seats.performItemClick(null, position, position);
        settle();
    }

    private static int count(FacilityProviderActivity a, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(id)).getAdapter();
        // A grid that was never given an adapter counts as empty.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String day(int plusDays) {
        return LocalDate.now().plusDays(plusDays).format(SHOWN);
    }

    private FacilityProviderActivity openPhysiotherapyTomorrow() throws Exception {
        // Physiotherapy has providers, and tomorrow is the day with a provider already booked at
        // 09:00.
        FacilityProviderActivity a = openFromList("Physiotherapy");
        settle();
        click(a, R.id.tvNextDate);
        return a;
    }

    @Test
    public void plainGridSlotOpensSummaryWithTheChoice() throws Exception {
        FacilityProviderActivity a = openFromList("Tennis Court");
        settle();
        click(a, R.id.tvNextDate);

        assertTrue(shown(a, R.id.llOnlySlotContainer));
        assertFalse(shown(a, R.id.llTabsHeaderContainer));
        // 06:00 to 21:00 hourly, less 10:00 that another user holds tomorrow
        assertEquals(15, count(a, R.id.rvSlots));
        // Continue stays hidden until a slot is picked.
        assertFalse(shown(a, R.id.btnContinue));
        row(a.findViewById(R.id.rvSlots), 0).performClick();
        assertTrue(shown(a, R.id.btnContinue));

        a.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookingSummaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Tennis Court", ((Facility) next.getParcelableExtra("facility")).getName());
        assertNotNull(next.getParcelableExtra("FACILITY_PROVIDER"));
        // The first slot in the grid is 06:00, the earliest start.
        assertEquals("06:00", ((Slot) next.getParcelableExtra("SELECTED_SLOT")).getStartTime());
        assertEquals(Integer.valueOf(60), ((DurationMap) next.getParcelableExtra("SELECTED_DURATION")).getDuration());
        assertEquals(1, next.getIntExtra("SELECTED_PEOPLE_COUNT", 0));
        // One seat for the 60-minute duration gives a price of 200.
        assertEquals(200, next.getIntExtra("PRICE", 0));
        assertEquals(day(1), next.getStringExtra("SELECTED_DATE"));
        // A plain grid facility sends no provider.
        assertNull(next.getParcelableExtra("SELECTED_PROVIDER"));
    }

    @Test
    public void appuserTimeTabOffersProvidersFreeInTheSlot() throws Exception {
        FacilityProviderActivity a = openPhysiotherapyTomorrow();

        assertTrue(shown(a, R.id.llTabsHeaderContainer));
        assertTrue(shown(a, R.id.llTimeRelevantContainer));
        assertFalse(shown(a, R.id.llOnlySlotContainer));
        // More than one time slot can be stepped through in the selector.
        assertTrue(count(a, R.id.rvSlotSelector) > 1);
        // Dr. Asha Rao (provider 1) is booked tomorrow at 09:00
        RecyclerView providers = a.findViewById(R.id.rvProviders);
        // Only two of the three providers the resource tab lists are free in the 09:00 slot; the
        // one booked then is left out.
        assertEquals(2, count(a, R.id.rvProviders));
        assertEquals("Dr. Vikram Shah", text(row(providers, 0), R.id.tvProviderName));
        assertEquals("Meera Iyer", text(row(providers, 1), R.id.tvProviderName));
        assertFalse(shown(a, R.id.btnContinue));

        // Picking the second free provider is enough to show Continue, with no separate slot tap.
        row(providers, 1).performClick();
        assertTrue(shown(a, R.id.btnContinue));
        a.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("Meera Iyer", ((ServiceProvider) next.getParcelableExtra("SELECTED_PROVIDER")).getName());
        // The slot sent is the one the selector shows, 09:00.
        assertEquals("09:00", ((Slot) next.getParcelableExtra("SELECTED_SLOT")).getStartTime());
    }

    @Test
    public void appuserResourceTabListsEveryProviderWithItsOwnSlots() throws Exception {
        FacilityProviderActivity a = openPhysiotherapyTomorrow();
        click(a, R.id.btnTabResourceRelevant);

        assertTrue(shown(a, R.id.llResourceRelevantContainer));
        assertFalse(shown(a, R.id.llTimeRelevantContainer));
        ExpandableListView list = a.findViewById(R.id.expandableProviders);
        // The resource tab lists all three providers, the one booked at 09:00 included, and that
        // one first.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Dr. Asha Rao", ((ServiceProvider) list.getExpandableListAdapter().getGroup(0)).getName());

        // the list lays out groups and their slot grids in turn: group 1 (Dr. Vikram Shah) is the 4th row
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Child 1 is the first provider's slot grid; it starts at 9:30 AM rather than at its
        // booked 09:00.
        RecyclerView ashaSlots = list.getChildAt(1).findViewById(R.id.rvSlots);
        assertEquals("9:30 AM", text(row(ashaSlots, 0), R.id.tvSlot));
        assertFalse(shown(a, R.id.btnContinue));
        // Child 3 is the second provider's grid, whose first slot is 09:00.
        row(list.getChildAt(3).findViewById(R.id.rvSlots), 0).performClick();
        assertTrue(shown(a, R.id.btnContinue));

        a.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("Dr. Vikram Shah", ((ServiceProvider) next.getParcelableExtra("SELECTED_PROVIDER")).getName());
        // The slot is sent in 24-hour form, while the grid shows 12-hour text such as 9:30 AM.
        assertEquals("09:00", ((ServiceProviderSlot) next.getParcelableExtra("SELECTED_PROVIDER_SLOT")).getStart_time());
    }

    @Test
    public void appuserContinueHidesWhenTheSlotChangesWithoutAProvider() throws Exception {
        FacilityProviderActivity a = openPhysiotherapyTomorrow();
        RecyclerView selector = a.findViewById(R.id.rvSlotSelector);
        row(a.findViewById(R.id.rvProviders), 0).performClick();
        assertTrue(shown(a, R.id.btnContinue));

        row(selector, 0);
        // The right chevron moves the selector to the next time slot. The wait re-reads row 1
        // until scrolling stops, after which the provider choice is dropped and Continue hides.
        a.findViewById(R.id.ivChevronRight).performClick();
        waitUntil(() -> {
            row(selector, 1);
            return selector.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        });
        assertFalse(shown(a, R.id.btnContinue));
    }

    @Test
    public void providerInfoAreaOpensProviderDetail() throws Exception {
        FacilityProviderActivity a = openPhysiotherapyTomorrow();
        row(a.findViewById(R.id.rvProviders), 0).findViewById(R.id.rlProviderInfo).performClick();
        // The detail is added as a dialog fragment after the click, so the test waits for the tag
        // to appear.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("ProviderDetailFragment") != null);

        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ProviderDetailFragment");
        assertEquals("Dr. Vikram Shah", text(dialog.requireView(), R.id.tvName));
        assertEquals("Orthopaedic physiotherapist", text(dialog.requireView(), R.id.tvDescription));
        // Opening a provider's detail does not count as choosing that provider.
        assertFalse(shown(a, R.id.btnContinue));
    }

    @Test
    public void facilityIdAloneBuildsTheFormAndShowsTheDetail() {
        // With only an id, the form must fetch facility 3 itself before it can build the tabs and
        // price.
        FacilityProviderActivity a = start(new Intent().putExtra("facility_id", 3));
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("BookingDetailFragment") != null);

        assertEquals("Physiotherapy", a.getSupportActionBar().getTitle().toString());
        assertTrue(shown(a, R.id.llTabsHeaderContainer));
        // The per-person price is formatted as "₹ 500 /-".
        assertEquals("₹ 500 /-", text(a, R.id.tvPricePerPerson));
    }

    @Test
    public void answerLandingWhileAwayBuildsTheFormOnReturn() {
        ActivityController<FacilityProviderActivity> c = Robolectric.buildActivity(FacilityProviderActivity.class,
                new Intent().putExtra("facility_id", 3));
        controllers.add(c);
        // the stand-in answers under its own lock, so holding it keeps the answer in flight
        synchronized (server) {
            // As in the list test, the answer is held back until the screen has stopped, so it
            // lands while the form is away.
            c.setup().pause().stop();
        }
        settle();
        // The form is built only after it is started and resumed, shown by the title and the
        // detail fragment.
        c.start().resume();
        FacilityProviderActivity a = c.get();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("BookingDetailFragment") != null);
        assertEquals("Physiotherapy", a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void unknownFacilityShowsNotFoundAndRefusedSessionCloses() {
        FacilityProviderActivity missing = start(new Intent().putExtra("facility_id", 999));
        // For an unknown id the top container is replaced by the not-found layout; the toolbar
        // stays and the screen does not finish.
        waitUntil(() -> missing.findViewById(R.id.llContainerTop) == null);
        assertNotNull(missing.findViewById(R.id.toolbar));
        assertFalse(missing.isFinishing());

        // A token the server refuses makes the form finish and sign the session out.
        signIn("stale-token", "9876543210");
        FacilityProviderActivity refused = start(new Intent().putExtra("facility_id", 1));
        waitUntil(refused::isFinishing);
        assertFalse(new SessionPreferences(refused).isLoggedIn());
    }

    @Test
    public void perPersonPriceMultipliesFlatPriceDoesNot() throws Exception {
        FacilityProviderActivity yoga = openFromList("Yoga");
        settle();
        assertEquals("₹ 150 /-", text(yoga, R.id.tvPricePerPerson));
        chooseSeats(yoga, 2);
        assertEquals("3", text(yoga, R.id.noOfPersonViewSpinner));
        // Three seats at 150 each give 450.
        assertEquals("₹ 450 /-", text(yoga, R.id.tvPricePerPerson));

        FacilityProviderActivity lounge = openFromList("Night Lounge");
        settle();
        chooseSeats(lounge, 2);
        // The lounge price does not grow with seats: three seats still cost 1,000, with a grouping
        // comma.
        assertEquals("₹ 1,000 /-", text(lounge, R.id.tvPricePerPerson));
    }

    @Test
    public void freeDurationDropsThePreviousDurationsPrice() throws Exception {
        FacilityProviderActivity salon = openFromList("Salon");
        settle();
        assertEquals("₹ 300 /-", text(salon, R.id.tvPricePerPerson));
        salon.findViewById(R.id.rlDurationSpinner).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvColors)).performItemClick(null, 3, 3);
        settle();
        assertEquals("₹ 0 /-", text(salon, R.id.tvPricePerPerson));
    }

    @Test
    public void perPersonPriceStartsAtTheSeatsShown() throws Exception {
        FacilityProviderActivity pool = openFromList("Swimming Pool");
        settle();
        click(pool, R.id.tvNextDate);
        // The form starts with two seats here, and the shown price already counts both.
        assertEquals("2", text(pool, R.id.noOfPersonViewSpinner));
        assertEquals("₹ 240 /-", text(pool, R.id.tvPricePerPerson));

        row(pool.findViewById(R.id.rvSlots), 0).performClick();
        pool.findViewById(R.id.btnContinue).performClick();
        // The same 240 is passed to the summary as PRICE.
        assertEquals(240, shadowOf(pool).getNextStartedActivity().getIntExtra("PRICE", 0));
    }

    @Test
    public void facilityIdAloneAsksSlotsForTheSeatsShown() throws Exception {
        // tonight one seat of six stays free in every slot: enough for one seat, not for the two shown
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-M-d"));
        for (String start : new String[]{"20:00", "22:00", "00:00"}) {
            // Five seats booked in each of the three start times. The answers are not checked
            // here; the no-slot state below shows they took effect.
            ApiProvider.getBookingApi().createBooking(AUTH, new BookingRequestModel(new BookingRequest(9, today, start, null, 5, 120, null, null))).execute();
        }
        FacilityProviderActivity a = start(new Intent().putExtra("facility_id", 9));
        waitUntil(() -> shown(a, R.id.llNoDataContainer));

        // The form asks for slots that fit the two seats it shows, so every slot is refused and
        // the no-data text appears.
        assertEquals("2", text(a, R.id.noOfPersonViewSpinner));
        assertEquals(a.getString(R.string.txt_no_slots_available) + ",\n" + a.getString(R.string.txt_select_another_date),
                text(a, R.id.tvNoDataToDisplay));
        assertFalse(shown(a, R.id.llOnlySlotContainer));
    }

    @Test
    public void facilityIdAloneWithoutServerOffersTryAgainWhichBuildsTheForm() throws Exception {
        // The port is kept so the server can restart on it and the base URL already set still
        // reaches it.
        int port = server.port();
        server.stop();
        FacilityProviderActivity a = start(new Intent().putExtra("facility_id", 9));
        // Without a server the form shows the no-internet text with a try-again button instead of
        // the form.
        waitUntil(() -> shown(a, R.id.btnTryAgain));
        assertEquals(a.getString(R.string.no_internet), text(a, R.id.tvNoDataToDisplay));

        server = BookingServer.start(port);
        a.findViewById(R.id.btnTryAgain).performClick();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("BookingDetailFragment") != null);
        // Try again fetches facility 9 and builds the whole form, with its title and slot grid.
        assertEquals("Night Lounge", a.getSupportActionBar().getTitle().toString());
        assertTrue(shown(a, R.id.llOnlySlotContainer));
        assertFalse(shown(a, R.id.llNoDataContainer));
    }

    @Test
    public void dateStaysBetweenTodayAndTheAdvanceDaysLimit() throws Exception {
        FacilityProviderActivity a = openFromList("Tennis Court");
        settle();
        assertEquals(day(0), text(a, R.id.tvDate));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tvPrevDate).getVisibility());

        // Eight clicks are one more than the seven-day limit, so the last click must leave the
        // date at day 7.
        for (int i = 0; i < 8; i++) {
            click(a, R.id.tvNextDate);
        }
        assertEquals(day(7), text(a, R.id.tvDate));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tvNextDate).getVisibility());
        // The last allowed day still gets slots.
        assertTrue(count(a, R.id.rvSlots) > 0);

        // Eight clicks back are likewise one more than needed to reach today.
        for (int i = 0; i < 8; i++) {
            click(a, R.id.tvPrevDate);
        }
        assertEquals(day(0), text(a, R.id.tvDate));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tvPrevDate).getVisibility());
        assertTrue(shown(a, R.id.tvNextDate));
    }

    @Test
    public void fullyBookedDayShowsNoSlots() throws Exception {
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-M-d"));
        for (String start : new String[]{"20:00", "22:00", "00:00"}) {
            BookingRequest booking = new BookingRequest(9, tomorrow, start, null, 6, 120, null, null);
            // Each booking of six seats must be accepted (201), filling all three start times for
            // tomorrow.
            assertEquals(201, ApiProvider.getBookingApi().createBooking(AUTH, new BookingRequestModel(booking)).execute().code());
        }
        FacilityProviderActivity a = openFromList("Night Lounge");
        settle();
        click(a, R.id.tvNextDate);

        assertTrue(shown(a, R.id.llNoDataContainer));
        assertEquals(a.getString(R.string.txt_no_slots_available) + ",\n" + a.getString(R.string.txt_select_another_date),
                text(a, R.id.tvNoDataToDisplay));
        assertFalse(shown(a, R.id.llOnlySlotContainer));
        // A full day gives no try-again button, unlike a failed request.
        assertFalse(shown(a, R.id.btnTryAgain));
        assertFalse(shown(a, R.id.btnContinue));
    }

    @Test
    public void stoppedServerOffersTryAgainWhichRefetches() throws Exception {
        FacilityProviderActivity a = openFromList("Tennis Court");
        settle();
        int port = server.port();
        server.stop();
        // Moving to tomorrow makes the form ask the stopped server.
        click(a, R.id.tvNextDate);

        assertTrue(shown(a, R.id.llNoDataContainer));
        assertEquals(a.getString(R.string.no_internet), text(a, R.id.tvNoDataToDisplay));
        // The failure appears both as the inline no-data text and as a toast.
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a, R.id.btnTryAgain));

        server = BookingServer.start(port);
        click(a, R.id.btnTryAgain);
        assertFalse(shown(a, R.id.llNoDataContainer));
        assertTrue(shown(a, R.id.llOnlySlotContainer));
        // After retrying, tomorrow's grid again has the same 15 slots as in the first test.
        assertEquals(15, count(a, R.id.rvSlots));
    }
}
