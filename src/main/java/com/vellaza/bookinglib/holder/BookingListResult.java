package com.vellaza.bookinglib.holder;

import com.vellaza.baselib.model.booking_model.Booking;

import java.util.List;

/**
 * One page of bookings, with count and page number kept beside the list and the history type it
 * was requested for; the constructor takes the list before the count.
 */
public class BookingListResult {
    private final int count;
    private List<Booking> bookings;
    private int pageNumber;
    private String historyType;

    public BookingListResult(List<Booking> bookings, int count, int pageNumber, String historyType) {
        this.count = count;
        this.bookings = bookings;
        this.pageNumber = pageNumber;
        this.historyType = historyType;
    }

    public int getCount() {
        return count;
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
