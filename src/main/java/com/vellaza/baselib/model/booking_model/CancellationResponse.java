package com.vellaza.baselib.model.booking_model;

/**
 * The answer to a cancel request.
 */
public class CancellationResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
