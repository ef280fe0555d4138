package com.google.android.play.core.c;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Parcel helpers for binder requests.
 */
final class f {
    private f() {
    }

    /** Writes a presence flag, then the bundle when there is one. */
    static void writeBundle(Parcel parcel, Bundle bundle) {
        if (bundle == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
    }

    static void writeBinder(Parcel parcel, IInterface iInterface) {
        parcel.writeStrongBinder(iInterface == null ? null : iInterface.asBinder());
    }
}
