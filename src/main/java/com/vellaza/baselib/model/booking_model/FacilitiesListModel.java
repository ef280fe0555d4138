/*
 * A Gson model of one facilities page. The primitive has_facility reads as false when the JSON
 * omits it.
 */
package com.vellaza.baselib.model.booking_model;

import com.google.gson.annotations.SerializedName;
import com.vellaza.baselib.model.Pagination;

import java.util.List;

/**
 * One page of facilities, with the labels the screens show.
 */
public class FacilitiesListModel {

    /**
     * Null when the JSON has no facilities key; an empty array gives an empty list.
     */
    private List<Facility> facilities;
    private Pagination pagination;
    @SerializedName("facility_label")
    private String facilityLabel;
    @SerializedName("service_provider_label")
    private String serviceProviderLabel;
    @SerializedName("has_facility")
    private boolean hasFacility;

    public List<Facility> getFacilities() {
        return facilities;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public String getFacilityLabel() {
        return facilityLabel;
    }

    public String getServiceProviderLabel() {
        return serviceProviderLabel;
    }

    public boolean getHasFacility() {
        return hasFacility;
    }
}
