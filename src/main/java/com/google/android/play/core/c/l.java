/*
 * Client proxy for the app-update service interface. Each method writes a package name, an
 * argument Bundle and a callback binder after the interface token, then sends the Parcel one-way.
 * a uses transaction code 2 and b uses code 3, so the order of writes must match what the remote
 * side reads.
 */
package com.google.android.play.core.c;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class l extends e_2 implements j {
    l(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }

    @Override
    public final void a(String packageName, Bundle args, k callback) throws RemoteException {
        Parcel parcel = a();
        parcel.writeString(packageName);
        f.writeBundle(parcel, args);
        f.writeBinder(parcel, callback);
        a(2, parcel);
    }

    @Override
    public final void b(String packageName, Bundle args, k callback) throws RemoteException {
        Parcel parcel = a();
        parcel.writeString(packageName);
        f.writeBundle(parcel, args);
        f.writeBinder(parcel, callback);
        a(3, parcel);
    }
}
