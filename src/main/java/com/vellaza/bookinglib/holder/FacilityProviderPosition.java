package com.vellaza.bookinglib.holder;

import com.vellaza.baselib.model.booking_model.FacilityProviderModel;

/**
 * Pairs a facility provider with an int position; both fields stay as given at construction
 * because no setters exist.
 */
public class FacilityProviderPosition {
    private FacilityProviderModel facilityProvider;
    private int position;

    public FacilityProviderPosition(FacilityProviderModel facilityProvider, int position) {
        this.facilityProvider = facilityProvider;
        this.position = position;
    }

    public FacilityProviderModel getFacilityProvider() {
        return facilityProvider;
    }

    public int getPosition() {
        return position;
    }
}
