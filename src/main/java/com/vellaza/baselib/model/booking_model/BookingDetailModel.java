/*
 * Gson fills every field directly. Any part missing from the JSON, whether the booking, facility,
 * provider, lists or map, stays null, so callers must check each part before use.
 */
package com.vellaza.baselib.model.booking_model;

import com.google.gson.annotations.SerializedName;
import com.vellaza.baselib.model.Comments;
import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.baselib.model.interlink_model.Interlink;

import java.util.List;
import java.util.Map;

/**
 * One booking with its facility, provider, labels, form links, submissions and comments.
 */
public class BookingDetailModel {

    @SerializedName("facility_label")
    private String facilityLabel;
    @SerializedName("service_provider_label")
    private String serviceProviderLabel;
    private Booking booking;
    private Facility facility;
    @SerializedName("service_provider")
    private ServiceProvider serviceProvider;
    private List<Interlink> interlinks;
    /**
     * Keyed by strings taken from the JSON. Each value lists TaskPrapatra entries whose clicked
     * flag is transient, so Gson skips it and it starts as false after parsing.
     */
    @SerializedName("submission_list_map")
    private Map<String, List<TaskPrapatra>> submissionListMap;
    /**
     * Null when the key is absent; an empty JSON array gives an empty list.
     */
    private List<Comments> comments;

    public String getFacilityLabel() {
        return facilityLabel;
    }

    public String getServiceProviderLabel() {
        return serviceProviderLabel;
    }

    public Booking getBooking() {
        return booking;
    }

    public Facility getFacility() {
        return facility;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public List<Interlink> getInterlinks() {
        return interlinks;
    }

    public Map<String, List<TaskPrapatra>> getSubmissionListMap() {
        return submissionListMap;
    }

    public List<Comments> getComments() {
        return comments;
    }
}
