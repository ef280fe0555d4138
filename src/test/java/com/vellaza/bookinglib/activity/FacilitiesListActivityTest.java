/*
 * Robolectric tests for the facility list screen. Each test builds the activity, lets it fetch
 * pages from the booking server the support class runs, then checks rows, paging, search, refresh,
 * menu and row navigation, and error handling. open sets the controller, activity and list fields
 * that later helpers read, so it must run before scrollToPageTwo, search or names. Several tests
 * point ApiProvider's base URL property elsewhere or stop the server, so the screen sees a
 * not-found path, an empty success or a refused connection.
 */
package com.vellaza.bookinglib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.bookinglib.BookingTestSupport;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.adapter.FacilitiesAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FacilitiesListActivityTest extends BookingTestSupport {

    /**
     * Holds every controller built, including a second one in the same test, so closeScreens can
     * pause and stop each of them and not only the latest.
     */
    private final List<ActivityController<FacilitiesListActivity>> controllers = new ArrayList<>();
    private ActivityController<FacilitiesListActivity> controller;
    private FacilitiesListActivity activity;
    private RecyclerView list;

    /** Stops the screens, so they leave the shared EventBus. */
    @After
    public void closeScreens() {
        for (ActivityController<FacilitiesListActivity> c : controllers) {
            c.pause().stop();
        }
    }

    private void open() {
        // setup runs create, start and resume, so the first page request is already under way when
        // this returns.
        controller = Robolectric.buildActivity(FacilitiesListActivity.class).setup();
        controllers.add(controller);
        activity = controller.get();
        list = activity.findViewById(R.id.rvFacilities);
    }

    private void openAndLoad() {
        open();
        // Any row at all means the first page has been bound.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    private void scrollToPageTwo() {
        // RecyclerView lays out and scrolls its children only after measure and layout, so the
        // list gets a fixed 1080 by 800 box before scrollBy can pass the last row and ask for the
        // next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        list.scrollBy(0, 3000);
        // 13 is the first page's 10 rows plus the 3 that page two adds.
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
    }

    private void search(String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.facility_search).getActionView()).setQuery(query, true);
    }

    /** The names of all rows, each bound as the list binds it. */
    private List<String> names() {
        // A fresh holder is made and bound for each position, so rows outside the 800-pixel
        // viewport are read too, not just the attached children.
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(text(holder.itemView, R.id.tvName));
        }
        return names;
    }

    @Test
    public void firstPageShowsFacilityRows() {
        openAndLoad();
        // The first page holds 10 facilities.
        assertEquals(10, list.getAdapter().getItemCount());
        View tennis = row(list, 0);
        assertEquals("Tennis Court", text(tennis, R.id.tvName));
        assertNotNull(((ImageView) tennis.findViewById(R.id.ivFacilityIamge)).getDrawable());
        // The first row shows a duration spinner and hides the plain duration label; the second
        // row below shows the opposite.
        assertTrue(shown(tennis, R.id.rlDurationSpinner));
        assertFalse(shown(tennis, R.id.tvDuration));
        assertEquals("1 hr", text(tennis, R.id.durationSpinner));
        assertEquals("200", text(tennis, R.id.tvPrice));
        View yoga = row(list, 1);
        assertTrue(shown(yoga, R.id.tvDuration) && !shown(yoga, R.id.rlDurationSpinner));
        assertEquals("1 hr", text(yoga, R.id.tvDuration));
        assertEquals("150", text(yoga, R.id.tvPrice));
        View meetingRoom = row(list, 3);
        assertEquals("Meeting Room", text(meetingRoom, R.id.tvName));
        // This row hides its whole price block.
        assertFalse(shown(meetingRoom, R.id.llPrice));
    }

    @Test
    public void pageLandingWhileAwayShowsOnReturn() {
        // Built without setup so the controller is registered for cleanup before anything runs.
        controller = Robolectric.buildActivity(FacilitiesListActivity.class);
        controllers.add(controller);
        // the stand-in answers under its own lock, so holding it keeps the answer in flight
        synchronized (server) {
            // The screen runs create through stop while its first request cannot finish, so the
            // page answer has to arrive while the screen is stopped.
            controller.setup().pause().stop();
        }
        activity = controller.get();
        list = activity.findViewById(R.id.rvFacilities);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title turning to FACILITY is the sign that the answer reached the stopped screen.
        waitUntil(() -> "FACILITY".contentEquals(toolbar.getTitle()));
        controller.start().resume();
        // Rows show only after the screen is started and resumed again, with the full page of 10.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void rowReboundToFacilityWithoutDurationsDropsDurationAndPrice() {
        openAndLoad();
        View yoga = row(list, 1);
        // A facility with has_price true but an empty duration list.
        Facility noDurations = new Gson().fromJson("{\"id\":99,\"has_price\":true,\"duration_map_list\":[]}", Facility.class);
        // A separate adapter binds this facility into the yoga row's existing holder, checking
        // that the old "1 hr" text is cleared and the price is hidden even though has_price is
        // true.
        new FacilitiesAdapter(activity, new ArrayList<>(List.of(noDurations))).bindViewHolder(list.getChildViewHolder(yoga), 0);
        assertEquals("", text(yoga, R.id.tvDuration));
        assertFalse(shown(yoga, R.id.llPrice));
    }

    @Test
    public void scrollingDownLoadsTheNextPageWithoutDuplicates() {
        openAndLoad();
        scrollToPageTwo();
        List<String> names = names();
        // A set of 13 distinct names against 13 rows means page two added no row twice.
        assertEquals(13, new HashSet<>(names).size());
        // Index 12 is the last row, the third added by page two.
        assertEquals("Squash Court", names.get(12));
    }

    @Test
    public void searchSubmitRestartsFromFirstPageFiltered() {
        openAndLoad();
        scrollToPageTwo();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView field = toolbar.getMenu().findItem(R.id.facility_search).getActionView().findViewById(androidx.appcompat.R.id.search_src_text);
        // Masking with TYPE_MASK_CLASS compares only the input class and ignores variation and
        // flag bits.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        search("court");
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Only the three court facilities remain, Squash Court included although it first came on
        // page two, so the search restarts from page one and drops the old rows.
        assertEquals(Arrays.asList("Tennis Court", "Badminton Court", "Squash Court"), names());
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyState() {
        openAndLoad();
        search("zzz");
        waitUntil(() -> shown(activity.getWindow().getDecorView(), R.id.llEmptyErrorLayout));
        // The empty state replaces the refresh layout instead of showing beside it.
        assertFalse(shown(activity.getWindow().getDecorView(), R.id.swipeRefreshLayout));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() {
        openAndLoad();
        scrollToPageTwo();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        // After two pages the count falling back to 10 shows refresh restarted from page one
        // rather than appending.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Tennis Court", names().get(0));
    }

    @Test
    public void historyMenuItemOpensBookingHistory() {
        open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_info, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingHistoryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rowBookNowOpensTheFormWithTheSpinnerChoice() {
        openAndLoad();
        View tennis = row(list, 0);
        tennis.findViewById(R.id.durationSpinner).performClick();
        // The duration spinner opens a dialog whose choices are in this list.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lvColors);
        // Position 1 picks the second duration, which changes the row from "1 hr" at 200 to "2
        // hrs" at 350.
        choices.performItemClick(null, 1, 1);
        assertEquals("2 hrs", text(tennis, R.id.durationSpinner));
        assertEquals("350", text(tennis, R.id.tvPrice));
        tennis.findViewById(R.id.btnBookNow).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacilityProviderActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the chosen duration, id 12, not the first one in the list.
        assertEquals(Integer.valueOf(12), ((DurationMap) next.getParcelableExtra("selectedDuration")).getId());
        assertTrue(next.getBooleanExtra("isFromFacilityList", false));
    }

    @Test
    public void bookNowUsesItsOwnScreenWhenAnotherListScreenOpens() {
        openAndLoad();
        View yoga = row(list, 1);
        // With the server stopped, the second screen never receives a list, so the label in the
        // intent must come from the data of the first screen, which owns the clicked row.
        server.stop();
        open();
        yoga.findViewById(R.id.btnBookNow).performClick();
        assertEquals("Facility", shadowOf(activity).getNextStartedActivity().getStringExtra("facility_label"));
    }

    @Test
    public void unknownTokenFinishesAndClearsTheSession() {
        // A token the server does not accept.
        signIn("unknown-token", "9876543210");
        open();
        waitUntil(() -> activity.isFinishing());
        Context context = RuntimeEnvironment.getApplication();
        // The screen finishes and removes the saved token from the session preferences.
        assertNull(context.getSharedPreferences("vellaza_session", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void notFoundReplacesTheListWithTheNotFoundLayout() {
        // Every call now goes to a path under "missing/", which yields the not-found answer.
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, server.baseUrl() + "missing/");
        open();
        // The list view leaving the hierarchy while the toolbar stays shows that only the content
        // area was swapped for the not-found layout.
        waitUntil(() -> activity.findViewById(R.id.rvFacilities) == null);
        assertNotNull(activity.findViewById(R.id.toolbar));
    }

    @Test
    public void emptySuccessfulAnswerShowsRequestFailedToast() throws Exception {
        // Port 0 lets the system choose a free port, read back below for the base URL.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // 204 with a length of -1 is a success with no body, so Retrofit hands the screen a
            // null body and it shows the request-failed toast.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            open();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.api_request_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void stoppedServerShowsNoInternetToast() {
        // With nothing listening, the call fails at connection and the screen reports no internet.
        server.stop();
        open();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
