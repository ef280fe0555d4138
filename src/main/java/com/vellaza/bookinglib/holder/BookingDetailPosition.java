package com.vellaza.bookinglib.holder;

import com.vellaza.baselib.model.booking_model.BookingDetailModel;

/**
 * Pairs a booking detail with an int position so a single value can carry both, for example
 * through a callback or event.
 */
public class BookingDetailPosition {
    private final BookingDetailModel bookingDetail;
    private final int position;

    public BookingDetailPosition(BookingDetailModel bookingDetail, int position) {
        this.bookingDetail = bookingDetail;
        this.position = position;
    }

    public BookingDetailModel getBookingDetail() {
        return bookingDetail;
    }

    public int getPosition() {
        return position;
    }
}
