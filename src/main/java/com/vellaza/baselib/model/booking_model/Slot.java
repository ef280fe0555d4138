/*
 * Carries a facility slot's times as raw strings together with a list of integer provider ids,
 * filled by Gson and parcelled field by field. The id list is written behind a presence byte, so a
 * null list comes back null and an empty list comes back empty.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A free time slot of a facility, with the ids of the service providers free in it.
 */
public class Slot implements Parcelable {

    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("booking_end_date")
    private String bookingEndDate;
    @SerializedName("service_providers")
    private List<Integer> serviceProviders;

    protected Slot(Parcel in) {
        startTime = in.readString();
        endTime = in.readString();
        bookingEndDate = in.readString();
        // A 0 byte means the list was null when written, so the field is left null. Otherwise
        // readList appends the ids into a fresh ArrayList.
        if (in.readByte() != 0) {
            serviceProviders = new ArrayList<>();
            in.readList(serviceProviders, Integer.class.getClassLoader());
        }
    }

    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBookingEndDate() {
        return bookingEndDate;
    }

    public List<Integer> getServiceProviders() {
        return serviceProviders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(bookingEndDate);
        // The presence flag goes first so the reader knows whether a list follows. Without it, a
        // null list could not be told apart from an empty one.
        dest.writeByte((byte) (serviceProviders != null ? 1 : 0));
        if (serviceProviders != null) {
            dest.writeList(serviceProviders);
        }
    }
}
