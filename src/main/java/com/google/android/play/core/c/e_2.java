/*
 * Base for one-way Binder client proxies. a() starts a Parcel stamped with the interface
 * descriptor, and a(int, Parcel) sends it to the remote binder.
 */
package com.google.android.play.core.c;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class e_2 implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected e_2(IBinder binder, String descriptor) {
        this.remote = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    protected final Parcel a() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    protected final void a(int code, Parcel parcel) throws RemoteException {
        try {
            // One-way transact passes no reply Parcel and returns without waiting for the remote
            // side; the finally block recycles the parcel even if transact throws, so callers must
            // not touch it afterwards.
            this.remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }
}
