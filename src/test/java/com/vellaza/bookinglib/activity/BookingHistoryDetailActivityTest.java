/*
 * Drives BookingHistoryDetailActivity against the per-test booking server using seeded bookings 2,
 * 3 and 5. Booking 2 is requested and unpaid, with a provider and one comment; booking 3 is paid
 * with no provider shown; booking 5 is cancelled. launch starts the screen with a booking id as if
 * from the history list, and open also waits until the reference id text is filled, which happens
 * only when the detail has loaded. Changes the screen makes, such as a cancel request or a new
 * comment, are checked against the server's own copy read through BookingApi's getBookingDetail.
 * The tests also cover the facility and provider popups, the offline snackbar, a load that lands
 * while the screen is stopped, and back navigation.
 */
package com.vellaza.bookinglib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.booking_model.BookingDetailModel;
import com.vellaza.bookinglib.BookingTestSupport;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.fragment.FacilityDetailDialog;
import com.vellaza.bookinglib.fragment.ProviderDetailDialog;
import com.vellaza.bookinglib.fragment.StayLeaveDialog;
import com.vellaza.stubs.BookingServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class BookingHistoryDetailActivityTest extends BookingTestSupport {

    private ActivityController<BookingHistoryDetailActivity> controller;
    /**
     * The launched activity's decor view; launch sets it, and the text and shown helpers and the
     * wait lambdas read through it.
     */
    private View screen;

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    private BookingHistoryDetailActivity launch(int bookingId) {
        // isFromHistoryList set to true is what makes back finish the screen in
        // backFromTheHistoryListFinishes.
        Intent intent = new Intent().putExtra("booking_id", bookingId).putExtra("isFromHistoryList", true);
        controller = Robolectric.buildActivity(BookingHistoryDetailActivity.class, intent).setup();
        screen = controller.get().getWindow().getDecorView();
        return controller.get();
    }

    private BookingHistoryDetailActivity open(int bookingId) {
        BookingHistoryDetailActivity activity = launch(bookingId);
        // The reference id stays empty until the detail answer is bound;
        // noConnectionShowsSnackbarWithRefresh shows it staying empty when the load fails.
        waitUntil(() -> !text(screen, R.id.tvReferenceId).isEmpty());
        return activity;
    }

    private static BookingDetailModel serverDetail(int bookingId) throws Exception {
        // Reads the booking straight from the server with the seed session and "en", bypassing the
        // screen.
        return ApiProvider.getBookingApi().getBookingDetail(AUTH, "en", bookingId)
                .execute().body();
    }

    private static <T extends DialogFragment> T dialog(FragmentActivity activity, String tag, Class<T> type) {
        // The wait covers both the fragment being added under its tag and its view being created
        // after the transaction runs; the cast fails with ClassCastException if the tag holds
        // another type.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    private int color(int id) {
        // Resolves a colour resource to the int that getCurrentTextColor returns, so the two can
        // be compared.
        return controller.get().getColor(id);
    }

    @Test
    public void showsTheBookingDetail() {
        open(2);
        assertEquals("BK00002", text(screen, R.id.tvReferenceId));
        assertEquals("Physiotherapy", text(screen, R.id.tvFacilityName));
        // The seed books this booking for tomorrow relative to the current date, and the screen
        // shows the date in dd-MM-yyyy inside parentheses.
        String tomorrow = DateTimeFormatter.ofPattern("dd-MM-yyyy").format(LocalDate.now().plusDays(1));
        assertEquals("(" + tomorrow + ")", text(screen, R.id.tvBookingStartDate));
        assertEquals("9:00 AM", text(screen, R.id.tvBookingStartTime));
        assertEquals("9:30 AM", text(screen, R.id.tvBookingEndTime));
        // The count is hidden for booking 2 but shows "2" for booking 3.
        assertFalse(shown(screen, R.id.tvCount));
        // Unlike the history list's plain "500", the price here is formatted with the rupee sign.
        assertEquals("\u20B9 500", text(screen, R.id.tvPrice));
        TextView payment = screen.findViewById(R.id.tvPaymentStatus);
        assertEquals("Not paid", payment.getText().toString());
        // Not paid shows in the danger colour, while paid shows in discount_green.
        assertEquals(color(R.color.primary_color_danger), payment.getCurrentTextColor());
        assertEquals("Requested", text(screen, R.id.tvOrderStatus));
        assertTrue(shown(screen, R.id.rlProvider));
        assertEquals("Dr. Asha Rao", text(screen, R.id.tvProviderName));
        assertEquals("Request to cancel", text(screen, R.id.tvCancel));
        // The seed gives booking 2 exactly one comment.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerCommentList)).getAdapter().getItemCount());
    }

    @Test
    public void detailLandingWhileAwayShowsOnReturn() {
        // the stand-in answers under its own lock, so holding it keeps the answer in flight
        synchronized (server) {
            launch(2);
            controller.pause().stop();
        }
        // The loading dialog closes once the answer has arrived while the screen was stopped.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        controller.start().resume();
        // The detail must appear after the screen resumes.
        waitUntil(() -> !text(screen, R.id.tvReferenceId).isEmpty());
        assertEquals("BK00002", text(screen, R.id.tvReferenceId));
    }

    @Test
    public void paidBookingOfHiddenProviderFacility() {
        open(3);
        TextView payment = screen.findViewById(R.id.tvPaymentStatus);
        assertEquals("Paid", payment.getText().toString());
        assertEquals(color(R.color.discount_green), payment.getCurrentTextColor());
        assertEquals("\u20B9 240", text(screen, R.id.tvPrice));
        assertFalse(shown(screen, R.id.rlProvider));
        assertEquals("2", text(screen, R.id.tvCount));
    }

    @Test
    public void cancelRequestIsSentOnlyOnConfirm() throws Exception {
        BookingHistoryDetailActivity activity = open(2);
        screen.findViewById(R.id.llCancel).performClick();
        // Stay closes the confirmation without sending anything, so the server's flag stays false.
        dialog(activity, "cancel_request", StayLeaveDialog.class).getView().findViewById(R.id.btnStay).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("cancel_request") == null);
        assertFalse(serverDetail(2).getBooking().isRequestToCancel());

        screen.findViewById(R.id.llCancel).performClick();
        // Leave confirms the request: the cancel text changes to cancel_request_sent, the button
        // dims to half opacity and the server records the request.
        dialog(activity, "cancel_request", StayLeaveDialog.class).getView().findViewById(R.id.btnLeave).performClick();
        waitUntil(() -> text(screen, R.id.tvCancel).equals(activity.getString(R.string.cancel_request_sent)));
        assertEquals(0.5f, screen.findViewById(R.id.llCancel).getAlpha(), 0.001f);
        assertTrue(serverDetail(2).getBooking().isRequestToCancel());
    }

    @Test
    public void commentsArePostedUnlessBlank() throws Exception {
        BookingHistoryDetailActivity activity = open(2);
        TextView input = screen.findViewById(R.id.edtEnterComments);
        // Whitespace only counts as blank, so the click shows a toast and nothing is posted.
        input.setText("   ");
        screen.findViewById(R.id.btnComment).performClick();
        assertEquals(activity.getString(R.string.no_blank_comment), ShadowToast.getTextOfLatestToast());

        input.setText("Running ten minutes late");
        screen.findViewById(R.id.btnComment).performClick();
        RecyclerView comments = screen.findViewById(R.id.recyclerCommentList);
        // The seeded comment plus the new one gives 2; the new comment is appended after the
        // seeded one, carries the user's name, clears the input and reaches the server.
        waitUntil(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals("Please bring the last X-ray report.", text(row(comments, 0), R.id.txtCommentText));
        assertEquals("Running ten minutes late", text(row(comments, 1), R.id.txtCommentText));
        assertEquals("Demo User", text(row(comments, 1), R.id.txtCommentUser));
        assertEquals("", input.getText().toString());
        assertEquals(2, serverDetail(2).getComments().size());
    }

    @Test
    public void facilityAndProviderInfoOpenTheirPopups() {
        BookingHistoryDetailActivity activity = open(2);
        screen.findViewById(R.id.rlServiceInfoParent).performClick();
        // The facility popup opened from a booking hides its Book now button.
        View facility = dialog(activity, "BookingDetailFragment", FacilityDetailDialog.class).getView();
        assertEquals("Physiotherapy", text(facility, R.id.tvName));
        assertFalse(shown(facility, R.id.btnBookNow));

        screen.findViewById(R.id.rlProvider).performClick();
        View provider = dialog(activity, "ProviderDetailFragment", ProviderDetailDialog.class).getView();
        assertEquals("Dr. Asha Rao", text(provider, R.id.tvName));
        assertEquals("9000000001", text(provider, R.id.tvContactNumber));
    }

    @Test
    public void cancelledBookingTakesNoCommentOrCancel() {
        open(5);
        // A cancelled booking hides the comment input, the comment button and the cancel control.
        assertEquals("Cancelled", text(screen, R.id.tvOrderStatus));
        assertFalse(shown(screen, R.id.edtEnterComments));
        assertFalse(shown(screen, R.id.btnComment));
        assertFalse(shown(screen, R.id.llCancel));
    }

    @Test
    public void noConnectionShowsSnackbarWithRefresh() {
        // The server is down before the first load, so the load fails: a snackbar shows
        // no_internet with a refresh action and the reference id stays empty.
        server.stop();
        BookingHistoryDetailActivity activity = launch(2);
        waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.no_internet), text(screen, com.google.android.material.R.id.snackbar_text));
        assertEquals(activity.getString(R.string.refresh), text(screen, com.google.android.material.R.id.snackbar_action));
        assertEquals("", text(screen, R.id.tvReferenceId));
    }

    @Test
    public void commentPostedAfterAFailedLoadShowsTheServerComments() throws Exception {
        // The server restarts on this port so the module's base URL reaches it again.
        int port = server.port();
        server.stop();
        launch(2);
        waitUntil(() -> screen.findViewById(com.google.android.material.R.id.snackbar_text) != null);

        server = BookingServer.start(port);
        ((TextView) screen.findViewById(R.id.edtEnterComments)).setText("Running ten minutes late");
        // The first load never showed anything, yet the list ends with 2 comments, the seeded one
        // and the new one, so it is built from the server's comments. The adapter may still be
        // unset when the wait begins, hence the null check.
        screen.findViewById(R.id.btnComment).performClick();
        RecyclerView comments = screen.findViewById(R.id.recyclerCommentList);
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);
        assertEquals("Running ten minutes late", text(row(comments, 1), R.id.txtCommentText));
    }

    @Test
    public void backFromTheHistoryListFinishes() {
        BookingHistoryDetailActivity activity = open(2);
        // Opened from the history list, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
