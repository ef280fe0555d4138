/*
 * Drives BookingHistoryActivity against the booking server that BookingTestSupport starts for each
 * test. Each test opens the screen through open, with the "type" extra choosing the first tab. It
 * then takes whichever fragment sits in frame_container as the shown tab and waits until that
 * tab's RecyclerView holds a given count before reading rows. Before the bookings made here, the
 * seed gives the signed-in user two active bookings (BK00002 and BK00003) and three past ones
 * (BK00006, BK00004 and a cancelled one). Other tests cover row clicks, tab switches,
 * pull-to-refresh, paging, answers that land after a switch or while the screen is stopped, and
 * the empty state.
 */
package com.vellaza.bookinglib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.booking_model.Booking;
import com.vellaza.baselib.model.booking_model.BookingRequest;
import com.vellaza.baselib.model.booking_model.BookingRequestModel;
import com.vellaza.bookinglib.BookingTestSupport;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.adapter.BookingHistoryAdapter;
import com.vellaza.bookinglib.fragment.BookingHistoryFragment;
import com.vellaza.bookinglib.fragment.BookingHistoryFragment2;
import com.vellaza.stubs.BookingServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class BookingHistoryActivityTest extends BookingTestSupport {

    /**
     * Set by open; every test calls open before closeScreen runs, and closeScreen dereferences
     * this field.
     */
    private ActivityController<BookingHistoryActivity> controller;

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    /**
     * A null type opens the active tab and "past" opens the past tab; setup() takes the activity
     * through create, start and resume.
     */
    private BookingHistoryActivity open(String type) {
        Intent intent = new Intent().putExtra("type", type);
        controller = Robolectric.buildActivity(BookingHistoryActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Looked up afresh on every call because a tab switch replaces the fragment;
     * BookingHistoryFragment2 is the active tab and BookingHistoryFragment the past one.
     */
    private static Fragment tab(BookingHistoryActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The shown tab's list once it holds the given number of bookings (plus the footer row). */
    private static RecyclerView list(BookingHistoryActivity activity, int bookings) {
        // The fragment's view exists only once its transaction has run, so the wait has to come
        // before findViewById.
        waitUntil(() -> tab(activity).getView() != null);
        RecyclerView list = tab(activity).getView().findViewById(R.id.rvBookingHistory);
        // The adapter counts one footer row besides the bookings, so 2 bookings means 3 items;
        // waiting for the exact count also fails if a reload appends duplicates.
        waitUntil(() -> list.getAdapter().getItemCount() == bookings + 1);
        return list;
    }

    private static void pull(BookingHistoryActivity activity) {
        pullToRefresh((SwipeRefreshLayout) tab(activity).getView().findViewById(R.id.swipeRefreshLayout));
    }

    /** Pulls the shown tab and switches at once to the other, so the pull's answer arrives after the switch. */
    private static void pullAndSwitch(BookingHistoryActivity activity, int mode) {
        // executePendingTransactions makes the switch take effect at once, before the main looper
        // is next idled, so the pull's answer is delivered after the other tab is already in
        // place.
        pull(activity);
        activity.onTabRequested(mode);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static void layOut(RecyclerView list, int height) {
        // Width and height are both EXACTLY, so a small height leaves only some rows on screen and
        // the list can scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** Scrolls a 600 px high list down from its top. */
    private static void scrollDown(RecyclerView list) {
        layOut(list, 600);
        // The upward scroll first puts the list at its top whatever offset it had; the downward
        // 5000 px then reaches the last row, which is what asks for the next page.
        list.scrollBy(0, -5000);
        list.scrollBy(0, 5000);
    }

    /** Books one seat of the Gym tomorrow for the demo user through the module's API. */
    private static void bookGym(String startTime) throws Exception {
        // Facility 11 shows in the list as "Gym"; the date is tomorrow in yyyy-MM-dd, so the
        // booking counts as active, and 201 means the server created it.
        BookingRequest request = new BookingRequest(11, LocalDate.now().plusDays(1).toString(), startTime, null, 1, 60, null, null);
        assertEquals(201, ApiProvider.getBookingApi().createBooking(AUTH,
                new BookingRequestModel(request)).execute().code());
    }

    /** Brings the active tab to 11 bookings, two pages. */
    private static void bookNineGyms() throws Exception {
        // The two seeded active bookings plus nine make 11, one more than the 10 rows the first
        // page shows in scrollingLoadsTheNextPage, so an 11th row can only come from page 2.
        for (int i = 0; i < 9; i++) {
            bookGym("06:00");
        }
    }

    @Test
    public void activeTabFirstAndRowOpensDetail() {
        BookingHistoryActivity activity = open(null);
        // A null type selects tab position 0, the active tab.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(tab(activity) instanceof BookingHistoryFragment2);
        RecyclerView list = list(activity, 2);
        View first = row(list, 0);
        assertEquals("BK00002", text(first, R.id.tvBookingID));
        assertEquals("Physiotherapy", text(first, R.id.tvFacilityName));
        assertEquals("Requested", text(first, R.id.tvBookingStatus));
        // The list shows the amount as the plain number from the server, with no currency
        // formatting.
        assertEquals("500", text(first, R.id.tvAmount));
        assertEquals("BK00003", text(row(list, 1), R.id.tvBookingID));

        first.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingHistoryDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen receives the numeric id (2) of the row showing BK00002, plus the flag
        // saying it came from this list.
        assertEquals(2, started.getIntExtra("booking_id", 0));
        assertTrue(started.getBooleanExtra("isFromHistoryList", false));
    }

    @Test
    public void pastExtraOpensPastTab() {
        BookingHistoryActivity activity = open("past");
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(tab(activity) instanceof BookingHistoryFragment);
        RecyclerView list = list(activity, 3);
        View latest = row(list, 0);
        assertEquals("BK00006", text(latest, R.id.tvBookingID));
        // The row for BK00006 hides its amount container.
        assertFalse(shown(latest, R.id.llAmountContainer));
        assertEquals("BK00004", text(row(list, 1), R.id.tvBookingID));
        View cancelled = row(list, 2);
        assertEquals("Cancelled", text(cancelled, R.id.tvBookingStatus));
        // Cancelled rows are dimmed to half opacity.
        assertEquals(0.5f, cancelled.getAlpha(), 0.001f);
    }

    @Test
    public void cancelledRowReboundToBookingWithoutStatusDropsItsStatus() {
        BookingHistoryActivity activity = open("past");
        RecyclerView list = list(activity, 3);
        View cancelled = row(list, 2);
        // A booking with no status field, a lowercase display id and has_price false.
        Booking noStatus = new Gson().fromJson("{\"id\":9,\"display_id\":\"bk00009\",\"has_price\":false}", Booking.class);
        // Binding into the cancelled row's existing holder checks that a bind resets the status
        // text, the opacity and the flag's tint rather than keeping the cancelled row's values.
        new BookingHistoryAdapter(activity, new ArrayList<>(List.of(noStatus)), "past").bindViewHolder(list.getChildViewHolder(cancelled), 0);
        assertEquals("", text(cancelled, R.id.tvBookingStatus));
        assertEquals(1f, cancelled.getAlpha(), 0.001f);
        assertNull(((ImageView) cancelled.findViewById(R.id.ivStatusFlag)).getColorFilter());
    }

    @Test
    public void tabRequestsSwitchTabs() {
        BookingHistoryActivity activity = open(null);
        list(activity, 2);
        // Mode 4 asks for the past tab and mode 3 for the active tab; the TabLayout selection
        // follows the request as well.
        activity.onTabRequested(4);
        waitUntil(() -> tab(activity) instanceof BookingHistoryFragment);
        assertEquals("BK00006", text(row(list(activity, 3), 0), R.id.tvBookingID));
        activity.onTabRequested(3);
        waitUntil(() -> tab(activity) instanceof BookingHistoryFragment2);
        assertEquals("BK00002", text(row(list(activity, 2), 0), R.id.tvBookingID));
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void tabsMarkedVisibleBeforeTheirViewsLoadWhenShown() {
        BookingHistoryActivity activity = open(null);
        list(activity, 2);
        BookingHistoryFragment past = new BookingHistoryFragment();
        BookingHistoryFragment2 active = new BookingHistoryFragment2();
        // as a pager does with the page it shows first
        past.setUserVisibleHint(true);
        active.setUserVisibleHint(true);
        activity.showFragment(past, "past");
        assertEquals("BK00006", text(row(list(activity, 3), 0), R.id.tvBookingID));
        activity.showFragment(active, "active");
        assertEquals("BK00002", text(row(list(activity, 2), 0), R.id.tvBookingID));
    }

    @Test
    public void answerArrivingAfterTabSwitchStaysOutOfTheOtherTab() {
        BookingHistoryActivity activity = open(null);
        list(activity, 2);
        // The active tab's refresh answer arrives while the past tab is shown, so the past tab
        // must end with exactly its own three rows, BK00006 first; the second call repeats the
        // check in the other direction.
        pullAndSwitch(activity, 4);
        assertEquals("BK00006", text(row(list(activity, 3), 0), R.id.tvBookingID));
        pullAndSwitch(activity, 3);
        assertEquals("BK00002", text(row(list(activity, 2), 0), R.id.tvBookingID));
    }

    @Test
    public void answerLandingWhileAwayShowsOnReturn() {
        // the stand-in answers under its own lock, so holding it keeps the answer in flight
        synchronized (server) {
            // The first load's answer is held back until after the screen has been paused and
            // stopped.
            open(null);
            controller.pause().stop();
        }
        // Once the lock is released, the loading dialog closes when the answer arrives, which is
        // while the screen is still stopped.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The list must show the data that arrived while the screen was away as soon as the screen
        // resumes.
        controller.start().resume();
        assertEquals("BK00002", text(row(list(controller.get(), 2), 0), R.id.tvBookingID));
    }

    @Test
    public void pullToRefreshReloadsWithoutDuplicates() throws Exception {
        BookingHistoryActivity activity = open(null);
        RecyclerView list = list(activity, 2);
        // This makes a third active booking on the server after the list first loaded with two.
        bookGym("06:00");
        pull(activity);
        // Waiting for exactly 3 bookings plus the footer shows the pull replaced the list rather
        // than appending to it; the new Gym booking comes first and BK00003 is now the last
        // booking row.
        list(activity, 3);
        assertEquals("Gym", text(row(list, 0), R.id.tvFacilityName));
        assertEquals("BK00003", text(row(list, 2), R.id.tvBookingID));
    }

    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        bookNineGyms();
        BookingHistoryActivity activity = open(null);
        // Only 10 of the 11 bookings come with the first load.
        RecyclerView list = list(activity, 10);
        scrollDown(list);
        list(activity, 11);
        // The 11th booking, at row 10, comes only from the second page.
        assertEquals("BK00003", text(row(list, 10), R.id.tvBookingID));
    }

    @Test
    public void failedNextPageKeepsTheListAndLoadsAgain() throws Exception {
        bookNineGyms();
        BookingHistoryActivity activity = open(null);
        RecyclerView list = list(activity, 10);
        // The port is kept so the server can be restarted at the same base URL the module was
        // pointed at.
        int port = server.port();
        server.stop();
        // Scrolling now asks for page 2 while the server is down.
        scrollDown(list);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The failure shows a no_internet toast but keeps the loaded list visible and the error
        // layout hidden.
        assertTrue(shown(tab(activity).getView(), R.id.swipeRefreshLayout));
        assertFalse(shown(tab(activity).getView(), R.id.llErrorLayout));

        // The restarted server does not have the nine bookings made earlier (the test expects 11,
        // not 20), so they are made again.
        server = BookingServer.start(port);
        bookNineGyms();
        // A second scroll to the end must ask for page 2 again after the earlier failure.
        scrollDown(list);
        list(activity, 11);
        assertEquals("BK00003", text(row(list, 10), R.id.tvBookingID));
    }

    @Test
    public void scrollingBeforeTheRefreshAnswers() {
        BookingHistoryActivity activity = open("past");
        RecyclerView list = list(activity, 3);
        // At 200 px only part of the three rows fits, so the list can still scroll while the
        // refresh is in flight.
        layOut(list, 200);
        pull(activity);
        list.scrollBy(0, 5000);
        // After the scroll, the list still ends with exactly the three past bookings once the
        // refresh answers.
        assertEquals("BK00006", text(row(list(activity, 3), 0), R.id.tvBookingID));
    }

    @Test
    public void userWithoutBookingsSeesEmptyState() {
        // A different session, stored before the screen opens, for a user the server has no
        // bookings for.
        signIn("other-token-456", "9123456780");
        BookingHistoryActivity activity = open("past");
        // With no bookings, the tab shows its error layout carrying no_bookings_made_by_you and
        // hides the swipe layout that holds the list.
        waitUntil(() -> tab(activity).getView() != null && shown(tab(activity).getView(), R.id.llErrorLayout));
        View fragmentView = tab(activity).getView();
        assertEquals(activity.getString(R.string.no_bookings_made_by_you), text(fragmentView, R.id.txtResponseMessage));
        assertFalse(shown(fragmentView, R.id.swipeRefreshLayout));
    }
}
