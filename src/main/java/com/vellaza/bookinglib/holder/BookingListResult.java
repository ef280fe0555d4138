package com.vellaza.bookinglib.holder;

import com.vellaza.baselib.model.booking_model.Booking;

import java.util.List;

/**
 * One page of bookings, with the HTTP status of its answer and the page number kept beside the
 * list and the history type it was requested for; the constructor takes the list before the status.
 */
public class BookingListResult {
    private final int statusCode;
    private List<Booking> bookings;
    private int pageNumber;
    private String historyType;

    public BookingListResult(List<Booking> bookings, int statusCode, int pageNumber, String historyType) {
        this.statusCode = statusCode;
        this.bookings = bookings;
        this.pageNumber = pageNumber;
        this.historyType = historyType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<Booking> getBookings() {
        return bookings;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getHistoryType() {
        return historyType;
    }
}
