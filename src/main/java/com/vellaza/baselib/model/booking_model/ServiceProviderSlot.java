/*
 * Keeps one provider slot's start, end and booking end date as the raw strings from the JSON, and
 * parcels them in that order.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A free time slot of one service provider.
 */
public class ServiceProviderSlot implements Parcelable {

    private String start_time;
    private String end_time;
    @SerializedName("booking_end_date")
    private String bookingEndDate;

    /**
     * The order must match writeToParcel exactly: start time, end time, booking end date.
     */
    protected ServiceProviderSlot(Parcel in) {
        start_time = in.readString();
        end_time = in.readString();
        bookingEndDate = in.readString();
    }

    public static final Creator<ServiceProviderSlot> CREATOR = new Creator<ServiceProviderSlot>() {
        @Override
        public ServiceProviderSlot createFromParcel(Parcel in) {
            return new ServiceProviderSlot(in);
        }

        @Override
        public ServiceProviderSlot[] newArray(int size) {
            return new ServiceProviderSlot[size];
        }
    };

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getBookingEndDate() {
        return bookingEndDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(bookingEndDate);
    }
}
