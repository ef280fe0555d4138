/*
 * A Gson model of a facility that is also Parcelable, so it can pass between screens. The Parcel
 * constructor reads the fields in the order writeToParcel writes them. Nullable values keep null
 * through the parcel: advanceBookingDays via writeValue, mandatoryPrapatra via a presence byte,
 * and durationMapList via the typed-list calls. Equality and hashing use only the id.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A bookable facility with its capacity, durations, prices and booking options. Two facilities are
 * equal when their ids are.
 */
public class Facility implements Parcelable {

    private int id;
    private String name;
    private String description;
    @SerializedName("cover_url")
    private String coverUrl;
    /**
     * The capacity ints fall back to 0 when the JSON omits them.
     */
    @SerializedName("capacity_min")
    private int capacityMin;
    @SerializedName("capacity_max")
    private int capacityMax;
    @SerializedName("has_price")
    private boolean hasPrice;
    @SerializedName("allow_increased_capacity")
    private boolean allowIncreasedCapacity;
    @SerializedName("is_price_per_person")
    private boolean isPricePerPerson;
    @SerializedName("duration_map_list")
    private List<DurationMap> durationMapList;
    /**
     * Boxed, so a missing advance_booking_days stays null rather than becoming 0.
     */
    @SerializedName("advance_booking_days")
    private Integer advanceBookingDays;
    @SerializedName("service_provider_allocation_option")
    private String serviceProviderAllocationOption;
    @SerializedName("service_provider_visibility_option")
    private String serviceProviderVisibilityOption;
    /**
     * The ints from mandatory_prapatra, null when the key is absent. The parcel code keeps null
     * distinct from an empty list.
     */
    @SerializedName("mandatory_prapatra")
    private List<Integer> mandatoryPrapatra;
    @SerializedName("payment_option")
    private String paymentOption;
    @SerializedName("label_with_payment")
    private String labelWithPayment;
    @SerializedName("label_without_payment")
    private String labelWithoutPayment;

    /**
     * Gson calls a no-argument constructor when one exists and then sets the fields by reflection.
     * Built here by hand, id is 0.
     */
    public Facility() {
    }

    protected Facility(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        capacityMin = in.readInt();
        capacityMax = in.readInt();
        // Each boolean travels as one byte, 1 for true, and any non-zero byte reads back as true.
        hasPrice = in.readByte() != 0;
        allowIncreasedCapacity = in.readByte() != 0;
        isPricePerPerson = in.readByte() != 0;
        // createTypedArrayList returns null when writeTypedList was given null, which it writes as
        // a count of -1, so a missing list survives the round trip.
        durationMapList = in.createTypedArrayList(DurationMap.CREATOR);
        // readValue returns null for a null written by writeValue, matching the boxed field.
        advanceBookingDays = (Integer) in.readValue(Integer.class.getClassLoader());
        serviceProviderAllocationOption = in.readString();
        serviceProviderVisibilityOption = in.readString();
        // The presence byte comes first: 0 leaves the field null, and non-zero means a list
        // follows, which readList appends into the fresh ArrayList.
        if (in.readByte() != 0) {
            mandatoryPrapatra = new ArrayList<>();
            in.readList(mandatoryPrapatra, Integer.class.getClassLoader());
        }
        paymentOption = in.readString();
        labelWithPayment = in.readString();
        labelWithoutPayment = in.readString();
    }

    public static final Creator<Facility> CREATOR = new Creator<Facility>() {
        @Override
        public Facility createFromParcel(Parcel in) {
            return new Facility(in);
        }

        @Override
        public Facility[] newArray(int size) {
            return new Facility[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCapacityMin() {
        return capacityMin;
    }

    public int getCapacityMax() {
        return capacityMax;
    }

    public boolean getHasPrice() {
        return hasPrice;
    }

    public boolean getAllowIncreasedCapacity() {
        return allowIncreasedCapacity;
    }

    public boolean getIsPricePerPerson() {
        return isPricePerPerson;
    }

    public List<DurationMap> getDurationMapList() {
        return durationMapList;
    }

    public Integer getAdvanceBookingDays() {
        return advanceBookingDays;
    }

    public String getServiceProviderAllocationOption() {
        return serviceProviderAllocationOption;
    }

    public String getServiceProviderVisibilityOption() {
        return serviceProviderVisibilityOption;
    }

    public List<Integer> getMandatoryPrapatra() {
        return mandatoryPrapatra;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public String getLabelWithPayment() {
        return labelWithPayment;
    }

    public String getLabelWithoutPayment() {
        return labelWithoutPayment;
    }

    /**
     * Only ids are compared, so two facilities with id 7 but different names are equal, and so are
     * any two built with the no-argument constructor, since both have id 0.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Facility && ((Facility) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract with the Parcel constructor. For example, writing an extra
     * string before paymentOption without reading it there would shift that string into
     * paymentOption and every later label.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeInt(capacityMin);
        dest.writeInt(capacityMax);
        dest.writeByte((byte) (hasPrice ? 1 : 0));
        dest.writeByte((byte) (allowIncreasedCapacity ? 1 : 0));
        dest.writeByte((byte) (isPricePerPerson ? 1 : 0));
        // Writes the count and then each DurationMap through its own writeToParcel.
        dest.writeTypedList(durationMapList);
        dest.writeValue(advanceBookingDays);
        dest.writeString(serviceProviderAllocationOption);
        dest.writeString(serviceProviderVisibilityOption);
        // Writes 1 followed by the list, or 0 alone, so the reader can tell null from an empty
        // list.
        dest.writeByte((byte) (mandatoryPrapatra != null ? 1 : 0));
        if (mandatoryPrapatra != null) {
            dest.writeList(mandatoryPrapatra);
        }
        dest.writeString(paymentOption);
        dest.writeString(labelWithPayment);
        dest.writeString(labelWithoutPayment);
    }
}
