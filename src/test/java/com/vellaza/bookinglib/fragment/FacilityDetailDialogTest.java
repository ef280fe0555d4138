/*
 * Drives the facility list screen under Robolectric through a whole booking start. It waits for
 * the list to fill, opens the detail popup of the first row, checks the facility name and both
 * duration rows with their prices, picks the second duration and presses Book Now, then reads back
 * the intent the activity started. The helpers waitUntil, row and text come from the
 * BookingTestSupport base class.
 */
package com.vellaza.bookinglib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.booking_model.DurationMap;
import com.vellaza.baselib.model.booking_model.Facility;
import com.vellaza.bookinglib.BookingTestSupport;
import com.vellaza.bookinglib.R;
import com.vellaza.bookinglib.activity.FacilitiesListActivity;
import com.vellaza.bookinglib.activity.FacilityProviderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FacilityDetailDialogTest extends BookingTestSupport {

    @Test
    public void tappingRowShowsDurationsAndBookNowOpensTheFormWithTheChosenOne() {
        ActivityController<FacilitiesListActivity> controller = Robolectric.buildActivity(FacilitiesListActivity.class).setup();
        FacilitiesListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rvFacilities);
        // Waits for the adapter to hold items, because clicking row 0 needs a row to exist.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        row(list, 0).performClick();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The popup appears only after the click is handled, so this second wait is needed;
        // without it, requireView below could find no fragment or a fragment with no view yet and
        // fail.
        waitUntil(() -> fragments.findFragmentByTag("BookingDetailFragment") != null);
        View popup = fragments.findFragmentByTag("BookingDetailFragment").requireView();
        assertEquals("Tennis Court", text(popup, R.id.tvName));

        RecyclerView durations = popup.findViewById(R.id.rvDurationMap);
        // Exactly two durations are expected for the first facility, and the checks below pin both
        // their order and their prices.
        assertEquals(2, durations.getAdapter().getItemCount());
        assertEquals("1 hr", text(row(durations, 0), R.id.tvDuration));
        assertEquals("200", text(row(durations, 0), R.id.tvPrice));
        View twoHours = row(durations, 1);
        assertEquals("2 hrs", text(twoHours, R.id.tvDuration));
        assertEquals("350", text(twoHours, R.id.tvPrice));

        // The duration selected here is the one whose id (12) the started intent must carry,
        // rather than the first row's.
        twoHours.performClick();
        popup.findViewById(R.id.btnBookNow).performClick();
        // Robolectric's shadow records started intents instead of launching them. The result is
        // null if nothing was started, and the next line would then fail with a
        // NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacilityProviderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((Facility) next.getParcelableExtra("facility")).getId());
        assertEquals(Integer.valueOf(12), ((DurationMap) next.getParcelableExtra("selectedDuration")).getId());
        // With a default of false, a missing extra fails this check instead of passing by
        // accident.
        assertTrue(next.getBooleanExtra("isFromFacilityList", false));
        // the screen leaves the shared EventBus
        controller.pause().stop();
    }
}
