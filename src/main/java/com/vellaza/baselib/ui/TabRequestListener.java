package com.vellaza.baselib.ui;

/**
 * Implemented by a screen with tabs, so its parts can ask it to switch tab or refresh.
 */
public interface TabRequestListener {

    void onTabRequested(int mode);

    void onRefresh();
}
