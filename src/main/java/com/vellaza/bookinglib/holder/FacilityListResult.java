package com.vellaza.bookinglib.holder;

import com.vellaza.baselib.model.booking_model.Facility;

import java.util.List;

/**
 * One page of facilities with the HTTP status of its answer, the page number and whether the
 * server has facilities at all.
 */
public class FacilityListResult {
    private final List<Facility> facilities;
    private final int statusCode;
    private int pageNumber;
    private boolean hasFacility;

    public FacilityListResult(List<Facility> facilities, int statusCode, int pageNumber, boolean hasFacility) {
        this.facilities = facilities;
        this.statusCode = statusCode;
        this.pageNumber = pageNumber;
        this.hasFacility = hasFacility;
    }

    public List<Facility> getFacilities() {
        return facilities;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public boolean hasFacility() {
        return hasFacility;
    }
}
