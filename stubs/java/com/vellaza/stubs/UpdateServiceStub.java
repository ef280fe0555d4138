package com.vellaza.stubs;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Play Store's app update service (IAppUpdateService), which is not rebuilt: a
 * plain Binder that checks the interface token and records each request it gets.
 */
public class UpdateServiceStub extends Binder {
    public static final String DESCRIPTOR =
            "com.google.android.play.core.appupdate.protocol.IAppUpdateService";

    /** One request as the service read it. */
    public static final class Request {
        public final int code;
        public final String packageName;
        public final Bundle bundle;

        Request(int code, String packageName, Bundle bundle) {
            this.code = code;
            this.packageName = packageName;
            this.bundle = bundle;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 2 && code != 3) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller wrote another interface token.
        data.enforceInterface(DESCRIPTOR);
        String packageName = data.readString();
        Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        data.readStrongBinder(); // the caller's callback; this stand-in never answers
        requests.add(new Request(code, packageName, bundle));
        return true;
    }
}
