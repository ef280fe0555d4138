package com.vellaza.baselib.listener;

/**
 * Told when the user picks a facility in a list.
 */
public interface OnFacilitySelectedListener {

    void onFacilitySelected(Object entity);
}
