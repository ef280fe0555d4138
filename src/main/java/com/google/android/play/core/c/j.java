/*
 * Declares two binder calls; each takes a package name and an argument bundle and answers through
 * the callback it is given.
 */
package com.google.android.play.core.c;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The app update service interface (IAppUpdateService).
 */
public interface j extends IInterface {
    void a(String packageName, Bundle args, k callback) throws RemoteException;

    void b(String packageName, Bundle args, k callback) throws RemoteException;
}
