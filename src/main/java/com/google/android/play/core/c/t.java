package com.google.android.play.core.c;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connector's service connection: posts the connect and disconnect work to its handler thread.
 */
final class t implements ServiceConnection {
    final n a;

    t(n connector, byte unused) {
        this.a = connector;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.a.c.a("ServiceConnectionImpl.onServiceConnected(%s)", name);
        this.a.c(new w(this, binder));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.a.c.a("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
        this.a.c(new v(this));
    }
}
