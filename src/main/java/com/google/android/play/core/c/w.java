package com.google.android.play.core.c;

import android.os.IBinder;
import android.os.IInterface;

import java.util.Iterator;

/**
 * Runs when the service connects: wraps the binder, links to death, then drains the queued tasks.
 */
final class w extends o {
    private final IBinder a;
    private final t b;

    w(t connection, IBinder binder) {
        super();
        this.b = connection;
        this.a = binder;
    }

    @Override
    public final void a() {
        this.b.a.l = (IInterface) this.b.a.h.a(this.a);
        this.b.a.e();
        // The flag clears before the drain, so tasks that call b() run directly instead of
        // requeueing.
        this.b.a.f = false;
        for (Iterator iterator = this.b.a.e.iterator(); iterator.hasNext();) {
            Runnable runnable = (Runnable) iterator.next();
            runnable.run();
        }
        // Clearing after the loop keeps the list from being modified while it is iterated.
        this.b.a.e.clear();
    }
}
