package com.vellaza.bookinglib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.bookinglib.BookingTestSupport;
import com.vellaza.bookinglib.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FacilitiesListActivityTest extends BookingTestSupport {

    @Test
    public void firstPageShowsFacilityRows() {
        FacilitiesListActivity activity = Robolectric.buildActivity(FacilitiesListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvFacilities);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Tennis Court", text(first, R.id.tvName));
        assertTrue(shown(first, R.id.rlDurationSpinner));
    }
}
