/*
 * A Gson model of one booking. @SerializedName maps the snake_case JSON keys onto camelCase
 * fields, while id and price use their own names. It has only getters, so an instance gets its
 * values solely from Gson.
 */
package com.vellaza.baselib.model.booking_model;

import com.google.gson.annotations.SerializedName;

/**
 * A booking of the user. Two bookings are equal when their ids are.
 */
public class Booking {

    private int id;
    @SerializedName("display_id")
    private String displayId;
    @SerializedName("facility_name")
    private String facilityName;
    @SerializedName("booking_date")
    private String bookingDate;
    @SerializedName("booking_end_date")
    private String bookingEndDate;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("number_of_seats")
    private int numberOfSeats;
    /**
     * Boxed so that a missing or null has_price stays null instead of false. Check for null before
     * unboxing.
     */
    @SerializedName("has_price")
    private Boolean hasPrice;
    /**
     * Also boxed: a missing price reads as null, whereas the int fields numberOfSeats and
     * commentCount fall back to 0.
     */
    private Integer price;
    @SerializedName("payment_status")
    private String paymentStatus;
    @SerializedName("booking_status")
    private String bookingStatus;
    @SerializedName("comment_count")
    private int commentCount;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("booking_cancellable")
    private boolean bookingCancellable;
    @SerializedName("request_to_cancel")
    private boolean requestToCancel;

    public int getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public String getBookingEndDate() {
        return bookingEndDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getNumberOfSeats() {
        return numberOfSeats;
    }

    public Boolean getHasPrice() {
        return hasPrice;
    }

    public Integer getPrice() {
        return price;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isBookingCancellable() {
        return bookingCancellable;
    }

    public boolean isRequestToCancel() {
        return requestToCancel;
    }

    /**
     * Only id is compared, so a booking fetched again with a changed status still equals the
     * earlier copy, and indexOf or contains finds it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Booking && ((Booking) o).id == id;
    }

    /**
     * Returns the id itself, which matches equals, so hashed collections stay consistent.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
