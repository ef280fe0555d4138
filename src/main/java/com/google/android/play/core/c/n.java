package com.google.android.play.core.c;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds to a service on demand, queues tasks until the connection is up, and runs queued work on a
 * per-name handler thread.
 */
public final class n<T extends IInterface> {
    private static final Map<String, Handler> a = Collections.synchronizedMap(new HashMap());
    boolean f;
    T l;
    final u<T> h;
    ServiceConnection k;
    final Context b;
    final b_2 c;
    final List<o> e = new ArrayList();
    private final IBinder.DeathRecipient j = new IBinder.DeathRecipient() {

        @Override
        public final void binderDied() {
            // A registered death callback, if any, takes over, and pending tasks are then left in
            // the queue.
            n.this.c.a("reportBinderDeath");
            r deathCallback = n.this.i.get();
            if (deathCallback != null) {
                n.this.c.a("calling onBinderDied");
                deathCallback.a();
                return;
            }
            n.this.c.a("%s : Binder has died.", n.this.d);
            for (o task : n.this.e) {
                com.google.android.play.core.e.i completion = task.b();
                if (completion != null) {
                    // Below SDK 15 the exception carries no message.
                    completion.a(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? new RemoteException() : new RemoteException(String.valueOf(n.this.d).concat(" : Binder has died.")));
                }
            }
            n.this.e.clear();
        }
    };
    private final WeakReference<r> i;
    private final String d;
    private final Intent g;

    /**
     * Clears the connection field; both argument and return value are ignored.
     */
    static android.content.ServiceConnection access$900(n connector, android.content.ServiceConnection connection) {
        connector.k = null;
        return null;
    }

    /**
     * Always resets the binding flag to false, regardless of the value passed.
     */
    static boolean access$1300(n connector, boolean value) {
        connector.f = false;
        return false;
    }

    public n(Context context, b_2 logger, String name, Intent intent, u<T> converter) {
        this(context, logger, name, intent, converter, null);
    }

    private n(Context context, b_2 logger, String name, Intent intent, u<T> converter, r deathCallback) {
        this.b = context;
        this.c = logger;
        this.d = name;
        this.g = intent;
        this.h = converter;
        // The death callback parameter is dropped; the reference is always empty, so binderDied
        // always fails pending tasks.
        this.i = new WeakReference<>(null);
    }

    final void b(o task) {
        // With a live service the task runs at once; while a bind is in flight it only joins the
        // queue.
        if (this.l != null || this.f) {
            if (this.f) {
                this.c.a("Waiting to bind to the service.");
                this.e.add(task);
                return;
            }
            task.run();
            return;
        }
        this.c.a("Initiate binding to the service.");
        this.e.add(task);
        this.k = new t(this, (byte) 0);
        this.f = true;
        // On failure every queued task, not just this one, is failed and the queue emptied.
        if (!this.b.bindService(this.g, this.k, Context.BIND_AUTO_CREATE)) {
            this.c.a("Failed to bind to the service.");
            this.f = false;
            for (o pending : this.e) {
                com.google.android.play.core.e.i completion = pending.b();
                if (completion != null) {
                    completion.a(new a_2());
                }
            }
            this.e.clear();
        }
    }

    final void c(o task) {
        d().post(task);
    }

    // one handler thread per service name, shared across instances
    private final Handler d() {
        Handler handler;
        synchronized (a) {
            if (!a.containsKey(this.d)) {
                HandlerThread handlerThread = new HandlerThread(this.d, Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                a.put(this.d, new Handler(handlerThread.getLooper()));
            }
            handler = a.get(this.d);
        }
        return handler;
    }

    final void e() {
        this.c.a("linkToDeath");
        try {
            // Requires l to be set; a failed link is only logged, so death notices are then lost.
            this.l.asBinder().linkToDeath(this.j, 0);
        } catch (RemoteException e) {
            this.c.a(e, "linkToDeath failed");
        }
    }

    final void f() {
        this.c.a("unlinkToDeath");
        // Requires l to be non-null; called before the service reference is dropped.
        this.l.asBinder().unlinkToDeath(this.j, 0);
    }

    public final void a() {
        // Unbinding is posted so it runs in order with other queued work on the handler thread.
        c(new s(this));
    }

    public final void a(o task) {
        c(new p(this, task.b(), task));
    }

    public final T b() {
        return this.l;
    }
}
