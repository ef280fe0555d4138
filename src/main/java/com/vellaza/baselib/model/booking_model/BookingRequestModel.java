package com.vellaza.baselib.model.booking_model;

/**
 * The body of a create-booking request.
 */
public class BookingRequestModel {

    private BookingRequest booking;

    public BookingRequestModel(BookingRequest booking) {
        this.booking = booking;
    }
}
