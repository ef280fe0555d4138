package com.google.android.play.core.c;

import android.os.IInterface;

/**
 * Callback the update service answers through.
 */
public interface k extends IInterface {
}
