/*
 * Runs when the service connects. It converts the raw binder into the typed interface and
 * registers for death notices. It then runs every queued task in order and clears the queue.
 */
package com.google.android.play.core.c;

import android.os.IBinder;
import android.os.IInterface;

import java.util.Iterator;

final class w extends o {
    private final IBinder binder;
    private final t connection;

    w(t connection, IBinder binder) {
        super();
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void a() {
        // service must be assigned first, because linkToDeath reads it.
        this.connection.connector.service = (IInterface) this.connection.connector.converter.a(this.binder);
        this.connection.connector.linkToDeath();
        // The flag clears before the drain, so tasks that call runWhenBound run directly instead
        // of requeueing.
        this.connection.connector.binding = false;
        for (Iterator iterator = this.connection.connector.pendingTasks.iterator(); iterator.hasNext();) {
            Runnable runnable = (Runnable) iterator.next();
            runnable.run();
        }
        // The list is emptied only after the loop ends; the loop itself never removes entries.
        this.connection.connector.pendingTasks.clear();
    }
}
