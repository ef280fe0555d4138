package com.vellaza.bookinglib.holder;

import com.vellaza.baselib.model.booking_model.BookingDetailModel;

/**
 * Pairs a booking detail with the HTTP status of its answer so a single value can carry both, for
 * example through a callback or event.
 */
public class BookingDetailPosition {
    private final BookingDetailModel bookingDetail;
    private final int statusCode;

    public BookingDetailPosition(BookingDetailModel bookingDetail, int statusCode) {
        this.bookingDetail = bookingDetail;
        this.statusCode = statusCode;
    }

    public BookingDetailModel getBookingDetail() {
        return bookingDetail;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
