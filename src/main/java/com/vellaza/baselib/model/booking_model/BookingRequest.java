package com.vellaza.baselib.model.booking_model;

import java.util.List;

/**
 * A booking to create: facility, date, times, seats, duration, the chosen provider (or null) and
 * the ids of the form submissions that go with it.
 */
public class BookingRequest {

    private int facility_id;
    private String booking_date;
    private String start_time;
    private String end_time;
    private int number_of_seats;
    private int duration;
    private Integer service_provider_id;
    private List<Integer> submission_ids;

    public BookingRequest(int facility_id, String booking_date, String start_time, String end_time,
                          int number_of_seats, int duration, Integer service_provider_id,
                          List<Integer> submission_ids) {
        this.facility_id = facility_id;
        this.booking_date = booking_date;
        this.start_time = start_time;
        this.end_time = end_time;
        this.number_of_seats = number_of_seats;
        this.duration = duration;
        this.service_provider_id = service_provider_id;
        this.submission_ids = submission_ids;
    }
}
