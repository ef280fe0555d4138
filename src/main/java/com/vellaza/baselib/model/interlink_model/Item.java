package com.vellaza.baselib.model.interlink_model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A form link (id = the form's prapatra id, url = the form page's path relative to the server),
 * or, inside a submission, one answer (name = question, description = answer).
 */
public class Item implements Parcelable {

    private int id;
    private String name;
    private String description;
    private String url;

    protected Item(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        url = in.readString();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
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

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(url);
    }
}
