package com.vellaza.bookinglib.holder;

import com.vellaza.baselib.model.booking_model.FacilityProviderModel;

/**
 * Pairs a facility provider with the HTTP status of its answer; both fields stay as given at
 * construction because no setters exist.
 */
public class FacilityProviderPosition {
    private FacilityProviderModel facilityProvider;
    private int statusCode;

    public FacilityProviderPosition(FacilityProviderModel facilityProvider, int statusCode) {
        this.facilityProvider = facilityProvider;
        this.statusCode = statusCode;
    }

    public FacilityProviderModel getFacilityProvider() {
        return facilityProvider;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
