/*
 * Parcelable, so a duration option can travel in an Intent or a Bundle. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bookable duration of a facility (minutes) with its price.
 */
public class DurationMap implements Parcelable {

    /**
     * Id and duration are boxed and go through writeValue and readValue, which preserve null.
     * Price is a primitive and is 0 when the JSON omits it.
     */
    private Integer id;
    private Integer duration;
    private int price;

    public DurationMap(Integer id, Integer duration, int price) {
        this.id = id;
        this.duration = duration;
        this.price = price;
    }

    protected DurationMap(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        price = in.readInt();
    }

    /**
     * Android looks up this public static final field when it unparcels the class.
     */
    public static final Creator<DurationMap> CREATOR = new Creator<DurationMap>() {
        @Override
        public DurationMap createFromParcel(Parcel in) {
            return new DurationMap(in);
        }

        @Override
        public DurationMap[] newArray(int size) {
            return new DurationMap[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be written here and read in the constructor at the same position, or
     * every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(duration);
        dest.writeInt(price);
    }
}
