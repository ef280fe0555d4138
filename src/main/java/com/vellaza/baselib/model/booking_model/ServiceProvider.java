/*
 * Carries one provider's id and contact strings, filled by Gson and parcelled with the six fields
 * in one fixed order on both the read and write sides.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A person or resource that serves bookings of a facility.
 */
public class ServiceProvider implements Parcelable {

    /**
     * A primitive int, so a provider whose JSON lacks an id gets 0 rather than null.
     */
    private int id;
    private String name;
    private String description;
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("mobile_number")
    private String mobileNumber;
    private String email;

    /**
     * Reads id, name, description, photo URL, mobile number and email in that order. A new field
     * must be added at the same position here and in writeToParcel.
     */
    protected ServiceProvider(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        photoUrl = in.readString();
        mobileNumber = in.readString();
        email = in.readString();
    }

    public static final Creator<ServiceProvider> CREATOR = new Creator<ServiceProvider>() {
        @Override
        public ServiceProvider createFromParcel(Parcel in) {
            return new ServiceProvider(in);
        }

        @Override
        public ServiceProvider[] newArray(int size) {
            return new ServiceProvider[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the strings may be null; writeString and readString carry a null through
        // unchanged.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(photoUrl);
        dest.writeString(mobileNumber);
        dest.writeString(email);
    }
}
