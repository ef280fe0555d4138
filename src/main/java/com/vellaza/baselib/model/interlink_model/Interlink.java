/*
 * Parcels a titled group of form items: the title string first, then the item list through Item's
 * CREATOR, read back in the same order by the constructor.
 */
package com.vellaza.baselib.model.interlink_model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A titled group of form links.
 */
public class Interlink implements Parcelable {

    private String title;
    private List<Item> items;

    protected Interlink(Parcel in) {
        title = in.readString();
        // A null item list written by writeTypedList comes back null, so callers must check it
        // before iterating.
        items = in.createTypedArrayList(Item.CREATOR);
    }

    public static final Creator<Interlink> CREATOR = new Creator<Interlink>() {
        @Override
        public Interlink createFromParcel(Parcel in) {
            return new Interlink(in);
        }

        @Override
        public Interlink[] newArray(int size) {
            return new Interlink[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public List<Item> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(items);
    }
}
