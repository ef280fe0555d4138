/*
 * Each callback first logs the component name through the connector's logger, then hands a new
 * work object to connector.post instead of acting on the calling thread.
 */
package com.google.android.play.core.c;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connector's service connection: posts the connect and disconnect work to its handler thread.
 */
final class t implements ServiceConnection {
    final n connector;

    t(n connector) {
        this.connector = connector;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.connector.logger.a("ServiceConnectionImpl.onServiceConnected(%s)", name);
        // The binder received from the system goes into the posted work object; this class keeps
        // no state beyond the connector it was built with.
        this.connector.post(new w(this, binder));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.connector.logger.a("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
        this.connector.post(new v(this));
    }
}
