package com.vellaza.bookinglib.holder;

import com.vellaza.baselib.model.booking_model.Booking;

import java.util.List;

/**
 * One page of bookings, with count and page number kept beside the list; the constructor takes the
 * list before the count.
 */
public class BookingListResult {
    private final int count;
    private List<Booking> bookings;
    private int pageNumber;

    public BookingListResult(List<Booking> bookings, int count, int pageNumber) {
        this.count = count;
        this.bookings = bookings;
        this.pageNumber = pageNumber;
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
}
