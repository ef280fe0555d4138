package com.vellaza.baselib.model.booking_model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a create-booking request; the payment id is set on the paid path.
 */
public class BookingResponse {

    private boolean success;
    private int id;
    @SerializedName("display_id")
    private String displayId;
    @SerializedName("payment_id")
    private String paymentId;

    public boolean isSuccess() {
        return success;
    }

    public int getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
