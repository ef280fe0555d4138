/*
 * A Gson model of a booking-history page: the bookings plus their Pagination, either of which is
 * null when the JSON lacks it.
 */
package com.vellaza.baselib.model.booking_model;

import com.vellaza.baselib.model.Pagination;

import java.util.List;

/**
 * One page of the user's bookings.
 */
public class BookingHistoryModel {

    private List<Booking> bookings;
    private Pagination pagination;

    public List<Booking> getBookings() {
        return bookings;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
