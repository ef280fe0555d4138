/*
 * Formats the message with Locale.US, so digits and separators don't depend on the device
 * language, and logs it under the fixed tag at info level, or at error level with the throwable
 * attached.
 */
package com.google.android.play.core.c;

import android.util.Log;

import java.util.Locale;

/**
 * Logger writing formatted messages to android.util.Log under one tag.
 */
public final class b_2 {
    private final String tag;

    public b_2(String tag) {
        this.tag = tag;
    }

    public final void a(String format, Object... args) {
        Log.i(this.tag, String.format(Locale.US, format, args));
    }

    public final void a(Throwable throwable, String format, Object... args) {
        Log.e(this.tag, String.format(Locale.US, format, args), throwable);
    }
}
