package com.vellaza.bookinglib.holder;

import com.vellaza.baselib.model.booking_model.Facility;

import java.util.List;

/**
 * Facilities with a position, a total and a hasMore flag; the flag is stored as given and never
 * derived from total.
 */
public class FacilityListResult {
    private final List<Facility> facilities;
    private final int position;
    private int total;
    private boolean hasMore;

    public FacilityListResult(List<Facility> facilities, int position, int total, boolean hasMore) {
        this.facilities = facilities;
        this.position = position;
        this.total = total;
        this.hasMore = hasMore;
    }

    public List<Facility> getFacilities() {
        return facilities;
    }

    public int getPosition() {
        return position;
    }

    public int getTotal() {
        return total;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
