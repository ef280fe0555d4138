/*
 * Tests BookingSummaryActivity as reached through the booking form. summaryIntent opens
 * FacilityProviderActivity for a facility id and counts its answered loads through EventBus
 * FacilityProviderPosition events. It then steps to tomorrow, picks the first slot and presses
 * Continue, and the intent the form starts opens the summary. Results are read back from the
 * server through activeBooking, which searches the first page of the user's active history. The
 * tests cover the shown choice, which buttons each facility's payment option shows, creating a
 * booking, a slot taken meanwhile, retry after failure, the payment service start and mandatory
 * forms filled through FormActivity.
 */
package com.vellaza.bookinglib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.booking_model.Booking;
import com.vellaza.bookinglib.BookingTestSupport;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.fragment.StayLeaveDialog;
import com.vellaza.bookinglib.holder.FacilityProviderPosition;
import com.vellaza.stubs.BookingServer;
import com.vellaza.webviewlib.activity.FormActivity;
import com.vellaza.webviewlib.adapter.FormLinksAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BookingSummaryActivityTest extends BookingTestSupport {


    @Test
    public void summaryShowsTheChoiceAndButtonsFollowThePaymentOption() {
        // Facility 2 offers both buttons, each with its own label.
        BookingSummaryActivity yoga = summary(2);
        assertEquals("Yoga Studio", text(yoga, R.id.tvFacilityName));
        assertEquals("1", text(yoga, R.id.tvSeats));
        assertEquals("(" + tomorrow("dd-MM-yyyy") + ")", text(yoga, R.id.tvBookingStartDate));
        assertEquals("(" + tomorrow("dd-MM-yyyy") + ")", text(yoga, R.id.tvBookingEndDate));
        assertEquals("6:00 AM", text(yoga, R.id.tvBookingStartTime));
        assertEquals("7:00 AM", text(yoga, R.id.tvBookingEndTime));
        // The summary amount carries a "/-" suffix after the formatted price.
        assertEquals("\u20B9 150/-", text(yoga, R.id.tvAmount));
        assertTrue(shown(yoga, R.id.btnPayAndBook) && shown(yoga, R.id.btnPayLater));
        assertEquals("Pay now", text(yoga, R.id.btnPayAndBook));
        assertEquals("Pay at the studio", text(yoga, R.id.btnPayLater));

        // Facility 1 offers only the pay-and-book button, labelled "Pay and book".
        BookingSummaryActivity tennis = summary(1);
        assertTrue(shown(tennis, R.id.btnPayAndBook));
        assertFalse(shown(tennis, R.id.btnPayLater));
        assertEquals("Pay and book", text(tennis, R.id.btnPayAndBook));

        // Facility 4 offers only the pay-later button, labelled "Complete booking", and hides the
        // amount.
        BookingSummaryActivity meetingRoom = summary(4);
        assertFalse(shown(meetingRoom, R.id.btnPayAndBook));
        assertTrue(shown(meetingRoom, R.id.btnPayLater));
        assertEquals("Complete booking", text(meetingRoom, R.id.btnPayLater));
        assertFalse(shown(meetingRoom, R.id.tvAmount));
        // the seats the form's spinner shows first (the facility's minimum of 2) are the ones booked
        assertEquals("2", text(meetingRoom, R.id.tvSeats));
    }

    @Test
    public void bookWithoutPayingCreatesTheBookingAndShowsSuccess() throws Exception {
        BookingSummaryActivity activity = summary(6);
        assertEquals("Book without paying", text(activity, R.id.btnPayLater));
        // Back on an unsubmitted summary opens the ConfirmationDialog, and idling the looper lets
        // its transaction commit before the lookup.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        StayLeaveDialog dialog = (StayLeaveDialog) activity.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
        // Stay keeps the summary open.
        dialog.getView().findViewById(R.id.btnStay).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Pay later creates the booking and shows the success panel.
        activity.findViewById(R.id.btnPayLater).performClick();
        waitUntil(() -> shown(activity, R.id.llSubmissionStatus));
        assertEquals(activity.getString(R.string.text_booking_success), text(activity, R.id.txtSuccess));
        Booking booking = activeBooking("Badminton Court");
        // The server stores the date as yyyy-MM-dd, and 07:00 is the first free slot the form
        // offered for facility 6 tomorrow.
        assertEquals(tomorrow("yyyy-MM-dd"), booking.getBookingDate());
        assertEquals("07:00", booking.getStartTime());

        activity.findViewById(R.id.btnViewOrder).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingHistoryDetailActivity.class.getName(), details.getComponent().getClassName());
        // View order opens the detail screen for the booking id the server assigned.
        assertEquals(booking.getId(), details.getIntExtra("booking_id", -1));

        // After a successful booking, back shows no confirmation dialog, and the declared parent
        // screen is FacilitiesListActivity.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog"));
        assertEquals(FacilitiesListActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void slotTakenMeanwhileShowsSlotNotAvailable() {
        // Both summaries come from one intent, so they ask for the same slot; the first succeeds,
        // the second is refused with slot_not_available and offers no view-order button.
        Intent intent = summaryIntent(6);
        BookingSummaryActivity first = Robolectric.buildActivity(BookingSummaryActivity.class, intent).setup().get();
        BookingSummaryActivity second = Robolectric.buildActivity(BookingSummaryActivity.class, intent).setup().get();
        first.findViewById(R.id.btnPayLater).performClick();
        waitUntil(() -> shown(first, R.id.llSubmissionStatus));

        second.findViewById(R.id.btnPayLater).performClick();
        waitUntil(() -> shown(second, R.id.llSubmissionStatus));
        assertEquals(second.getString(R.string.slot_not_available), text(second, R.id.txtSuccess));
        assertFalse(shown(second, R.id.btnViewOrder));
    }

    @Test
    public void otherFailureOffersTryAgainWhichRetries() throws Exception {
        BookingSummaryActivity activity = summary(6);
        int port = server.port();
        server.stop();
        activity.findViewById(R.id.btnPayLater).performClick();
        waitUntil(() -> shown(activity, R.id.llSubmissionStatus));
        View button = activity.findViewById(R.id.btnViewOrder);
        // The button's tag records its current mode: "try_again" after a failure and
        // "view_details" after success, and the wait below reads it.
        assertEquals("try_again", button.getTag());
        assertEquals(activity.getString(R.string.try_again), text(activity, R.id.btnViewOrder));

        // Same port, so the module's base URL still reaches the server.
        server = BookingServer.start(port);
        // Try again re-sends the booking, which now succeeds.
        button.performClick();
        waitUntil(() -> "view_details".equals(button.getTag()));
        assertEquals(activity.getString(R.string.text_booking_success), text(activity, R.id.txtSuccess));
        assertNotNull(activeBooking("Badminton Court"));
    }

    @Test
    public void payAndBookStartsThePaymentServiceForTheServersBooking() throws Exception {
        BookingSummaryActivity activity = summary(1);
        activity.findViewById(R.id.btnPayAndBook).performClick();
        // The payment service is started with the application context, so its start is recorded on
        // the application's shadow.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent payment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        Booking booking = activeBooking("Tennis Court");
        assertEquals("com.vellaza.paymentmodulelib.PaymentService", payment.getComponent().getClassName());
        // The payment extras come from the server's booking: the upper-cased display id as order
        // id, the booking id as product and resource id, and "pay_" plus the id as payment id.
        assertEquals(booking.getDisplayId().toUpperCase(), payment.getStringExtra("ORDER_ID"));
        assertEquals(booking.getId(), payment.getIntExtra("PRODUCT_ID", -1));
        assertEquals(booking.getId(), payment.getIntExtra("RESOURCE_ID", -1));
        assertEquals("pay_" + booking.getId(), payment.getStringExtra("PAYMENT_ID"));
        assertEquals(200f, payment.getFloatExtra("AMOUNT", 0), 0);
        assertEquals("booking", payment.getStringExtra("SCREEN_TYPE"));
        assertEquals("booking", payment.getStringExtra("RESOURCE_TYPE"));
        // The booking is created unpaid before payment starts.
        assertEquals("false", booking.getPaymentStatus());
    }

    @Test
    public void mandatoryFormMustBeSubmittedBeforeBooking() throws Exception {
        BookingSummaryActivity activity = summary(4);
        RecyclerView links = activity.findViewById(R.id.rvLinks);
        View link = row(links, 0);
        assertEquals("Visitor details", text(link, R.id.txtFormName));
        // The form row is marked mandatory and not yet submitted.
        assertTrue(shown(link, R.id.txtMandatory));
        assertFalse(shown(link, R.id.txtSubmitted));

        // Without the mandatory form, pay later only toasts and creates no booking.
        activity.findViewById(R.id.btnPayLater).performClick();
        assertEquals("Kindly submit mandatory details.", ShadowToast.getTextOfLatestToast());
        assertNull(activeBooking("Meeting Room"));

        fillForm(activity, 0, 1);
        activity.findViewById(R.id.btnPayLater).performClick();
        waitUntil(() -> shown(activity, R.id.llSubmissionStatus));
        int id = activeBooking("Meeting Room").getId();
        // After the form is submitted, the booking's detail on the server lists a submission keyed
        // by form id 1.
        assertTrue(ApiProvider.getBookingApi().getBookingDetail(AUTH, "en", id).execute().body()
                .getSubmissionListMap().containsKey("1"));
    }

    @Test
    public void onlyTheMandatoryFormUnlocksBooking() throws Exception {
        BookingSummaryActivity activity = summary(12);
        RecyclerView links = activity.findViewById(R.id.rvLinks);
        // Facility 12 lists two forms and only the second is mandatory.
        assertFalse(shown(row(links, 0), R.id.txtMandatory));
        assertTrue(shown(row(links, 1), R.id.txtMandatory));

        fillForm(activity, 0, 1);
        // The reset makes sure the toast read next comes from this click.
        ShadowToast.reset();
        activity.findViewById(R.id.btnPayLater).performClick();
        // Submitting only the optional form still blocks booking.
        assertEquals("Kindly submit mandatory details.", ShadowToast.getTextOfLatestToast());

        fillForm(activity, 1, 2);
        activity.findViewById(R.id.btnPayLater).performClick();
        waitUntil(() -> shown(activity, R.id.llSubmissionStatus));
        assertEquals(activity.getString(R.string.text_booking_success), text(activity, R.id.txtSuccess));
    }

    /**
     * Taps the form link at the row, plays the form page's part in the FormActivity it opens
     * (posts answers, reports the ids through the "Android" interface) and hands the result back.
     */
    private void fillForm(BookingSummaryActivity summary, int position, int formId) throws Exception {
        RecyclerView links = summary.findViewById(R.id.rvLinks);
        row(links, position).performClick();
        // The form link starts FormActivity for result with the adapter's request code and the
        // form id as prapatra_id.
        ShadowActivity.IntentForResult started = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(FormLinksAdapter.REQUEST_CODE, started.requestCode);
        assertEquals(formId, started.intent.getIntExtra("prapatra_id", -1));

        FormActivity form = Robolectric.buildActivity(FormActivity.class, started.intent).setup().get();
        WebView webView = form.findViewById(com.vellaza.webviewlib.R.id.webView);
        // FormActivity loads the server's forms/<id> page with the session in the Authorization
        // header.
        assertEquals(server.baseUrl() + "forms/" + formId, shadowOf(webView).getLastLoadedUrl());
        assertEquals(AUTH, shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));

        // Posts the answers the page would post, then passes the returned ids to the "Android"
        // JavaScript interface, which is the FormActivity itself.
        JsonObject ids = submitForm(formId, "Q", "A");
        ((FormActivity) shadowOf(webView).getJavascriptInterface("Android"))
                .onFormSubmitted(ids.get("form_submission_id").getAsInt(), ids.get("prapatra_id").getAsInt());
        // Reporting the ids finishes the form with RESULT_OK and a result carrying the form id.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(formId, result.getIntExtra("prapatra_id", -1));

        // Hands the form's result to the summary as its activity result.
        shadowOf(summary).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The row is laid out afresh on each check because it is rebound after the result, and it
        // may be null until then.
        waitUntil(() -> {
            View link = row(links, position);
            return link != null && shown(link, R.id.txtSubmitted);
        });
    }

    /** The seed user's active booking at the facility, as the module's BookingApi reports it, or null. */
    private static Booking activeBooking(String facilityName) throws Exception {
        // Only page 1 of the active history is searched, with the seed session and "en".
        for (Booking b : ApiProvider.getBookingApi().getBookingHistory(AUTH, "en", "active", 1).execute().body().getBookings()) {
            if (b.getFacilityName().equals(facilityName)) {
                return b;
            }
        }
        // Null means no active booking for that facility, which the mandatory-form test uses to
        // show none was created.
        return null;
    }

    private static BookingSummaryActivity summary(int facilityId) {
        return Robolectric.buildActivity(BookingSummaryActivity.class, summaryIntent(facilityId)).setup().get();
    }

    /**
     * Opens the booking form by facility id, waits until it is built, steps to tomorrow,
     * picks the first free slot and presses Continue; returns the intent the form started.
     */
    private static Intent summaryIntent(int facilityId) {
        // The counter is registered before setup so the form's first load event is not missed.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FacilityProviderActivity.class).putExtra("facility_id", facilityId);
        Loads loads = new Loads();
        EventBus.getDefault().register(loads);
        ActivityController<FacilityProviderActivity> controller = Robolectric.buildActivity(FacilityProviderActivity.class, start).setup();
        FacilityProviderActivity form = controller.get();
        try {
            waitUntil(() -> loads.count >= 1);
            // a form whose first seat count is not the one first asked for asks again
            int built = text(form, R.id.noOfPersonViewSpinner).equals("1") ? 1 : 2;
            // For example, the Meeting Room's seat spinner first shows its minimum of 2, so its
            // form loads twice before it is built; a form showing 1 loads once.
            waitUntil(() -> loads.count == built);
            form.findViewById(R.id.tvNextDate).performClick();
            // Stepping to the next date makes one more load, the one with tomorrow's slots.
            waitUntil(() -> loads.count == built + 1);
            row(form.findViewById(R.id.rvSlots), 0).performClick();
            form.findViewById(R.id.btnContinue).performClick();
            // The intent Continue started is the one that opens the summary.
            return shadowOf(form).getNextStartedActivity();
        } finally {
            // Runs even when a wait fails, so the default EventBus keeps no subscriber from this
            // call and the form is torn down.
            EventBus.getDefault().unregister(loads);
            controller.pause().stop().destroy();
        }
    }

    /**
     * Tomorrow by the default calendar and timezone, in the given pattern, to match the dates the
     * screens and server show.
     */
    private static String tomorrow(String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        return new SimpleDateFormat(pattern).format(day.getTime());
    }

    /** Counts the booking form's answered loads. */
    public static class Loads {
        /**
         * Incremented by the subscriber on whichever thread EventBus posts from, and read by
         * waitUntil on the test thread; volatile makes each new value visible there.
         */
        volatile int count;

        @Subscribe
        public void onLoaded(FacilityProviderPosition position) {
            // Each event is one answered load of the form.
            count++;
        }
    }
}
