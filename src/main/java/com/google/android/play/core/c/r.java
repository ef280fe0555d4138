package com.google.android.play.core.c;

/**
 * Called when the bound service's binder dies.
 */
interface r {
    void onBinderDied();
}
