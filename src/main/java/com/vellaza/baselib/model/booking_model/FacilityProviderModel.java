/*
 * Holds a booking availability response that Gson fills from the JSON names given in
 * @SerializedName, and moves it between Android components as a Parcel. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so the two must change
 * together. Nested values (Facility, Slot, ServiceProvider, ServiceProviderSlot, Interlink) are
 * parcelled through their own CREATORs. The per-provider slot map is parcelled by hand as a count
 * followed by key and list pairs, because Parcel has no typed-map helper for it.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vellaza.baselib.model.interlink_model.Interlink;

import java.util.HashMap;
import java.util.List;

/**
 * The free slots of a facility for one date, seat count and duration, with the providers free in
 * them, each provider's own free slots (keyed by provider id), the facility and its form links.
 */
public class FacilityProviderModel implements Parcelable {

    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    private boolean success;
    @SerializedName("facility_label")
    private String facilityLabel;
    @SerializedName("provider_label")
    private String providerLabel;
    private Facility facility;
    private List<Slot> slots;
    @SerializedName("service_providers")
    private List<ServiceProvider> serviceProviders;
    @SerializedName("service_provider_slots")
    private HashMap<String, List<ServiceProviderSlot>> serviceProviderSlots;
    private List<Interlink> interlinks;

    /**
     * The fields must be read in the same order writeToParcel wrote them; if one read is out of
     * step, every later value is misread.
     */
    protected FacilityProviderModel(Parcel in) {
        success = in.readByte() != 0;
        facilityLabel = in.readString();
        providerLabel = in.readString();
        // Read with Facility's class loader, which pairs with writeParcelable on the write side.
        facility = in.readParcelable(Facility.class.getClassLoader());
        // createTypedArrayList gives null when writeTypedList was handed null, so a null list
        // stays null after the round trip.
        slots = in.createTypedArrayList(Slot.CREATOR);
        serviceProviders = in.createTypedArrayList(ServiceProvider.CREATOR);
        // This is the entry count, or -1 when the map was null. Any negative value leaves the
        // field null rather than an empty map.
        int size = in.readInt();
        if (size >= 0) {
            serviceProviderSlots = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // Each entry is a key string followed by its typed list, so a two-entry map reads
                // key, list, key, list.
                String key = in.readString();
                serviceProviderSlots.put(key, in.createTypedArrayList(ServiceProviderSlot.CREATOR));
            }
        }
        interlinks = in.createTypedArrayList(Interlink.CREATOR);
    }

    public static final Creator<FacilityProviderModel> CREATOR = new Creator<FacilityProviderModel>() {
        @Override
        public FacilityProviderModel createFromParcel(Parcel in) {
            return new FacilityProviderModel(in);
        }

        @Override
        public FacilityProviderModel[] newArray(int size) {
            return new FacilityProviderModel[size];
        }
    };

    public boolean getSuccess() {
        return success;
    }

    public String getFacilityLabel() {
        return facilityLabel;
    }

    public String getProviderLabel() {
        return providerLabel;
    }

    public Facility getFacility() {
        return facility;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public List<ServiceProvider> getServiceProviders() {
        return serviceProviders;
    }

    /**
     * Returns the live map itself. It is null when the JSON had no service_provider_slots field,
     * so callers must check it.
     */
    public HashMap<String, List<ServiceProviderSlot>> getServiceProviderSlots() {
        return serviceProviderSlots;
    }

    public List<Interlink> getInterlinks() {
        return interlinks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(facilityLabel);
        dest.writeString(providerLabel);
        dest.writeParcelable(facility, flags);
        dest.writeTypedList(slots);
        dest.writeTypedList(serviceProviders);
        // -1 marks a null map, which the constructor turns back into a null field instead of an
        // empty map.
        if (serviceProviderSlots == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(serviceProviderSlots.size());
            // HashMap iteration order is not fixed, but the reader puts each pair back by its key,
            // so the order does not matter.
            for (String key : serviceProviderSlots.keySet()) {
                dest.writeString(key);
                dest.writeTypedList(serviceProviderSlots.get(key));
            }
        }
        dest.writeTypedList(interlinks);
    }
}
