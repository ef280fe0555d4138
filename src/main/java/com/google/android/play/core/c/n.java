/*
 * Keeps a lazily bound connection to an Android service, plus the tasks waiting for it.
 * runWhenBound runs a task at once when bound, queues it while a bind is in flight, or queues it
 * and starts binding. When the binder arrives the queue is run and cleared. A failed bind or a
 * dead binder fails each queued task's completion instead. Tasks are posted onto one background
 * HandlerThread per service name, held in a static map shared by every instance. linkToDeath and
 * unlinkToDeath expect service to be set.
 */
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

public final class n<T extends IInterface> {
    /**
     * Static and synchronized, keyed by service name, so two instances with the same name post to
     * the same thread.
     */
    private static final Map<String, Handler> handlers = Collections.synchronizedMap(new HashMap<>());
    /**
     * True only between starting bindService and the connection resolving; while set, new tasks
     * are queued rather than run.
     */
    boolean binding;
    T service;
    final u<T> converter;
    ServiceConnection connection;
    final Context context;
    final b_2 logger;
    /**
     * Tasks waiting for the binder. Each is either run and then cleared when binding succeeds, or
     * has its completion failed and is cleared.
     */
    final List<o> pendingTasks = new ArrayList<>();
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public final void binderDied() {
            logger.a("reportBinderDeath");
            // A registered death callback takes over entirely; the queued tasks are then left
            // untouched.
            r callback = deathCallback.get();
            if (callback != null) {
                logger.a("calling onBinderDied");
                callback.onBinderDied();
                return;
            }
            logger.a("%s : Binder has died.", name);
            for (o task : pendingTasks) {
                com.google.android.play.core.e.i completion = task.completion();
                if (completion != null) {
                    // Below SDK 15 the exception carries no message.
                    completion.a(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? new RemoteException() : new RemoteException(String.valueOf(name).concat(" : Binder has died.")));
                }
            }
            pendingTasks.clear();
        }
    };
    private final WeakReference<r> deathCallback;
    private final String name;
    private final Intent intent;

    public n(Context context, b_2 logger, String name, Intent intent, u<T> converter) {
        this(context, logger, name, intent, converter, null);
    }

    private n(Context context, b_2 logger, String name, Intent intent, u<T> converter, r deathCallback) {
        this.context = context;
        this.logger = logger;
        this.name = name;
        this.intent = intent;
        this.converter = converter;
        this.deathCallback = new WeakReference<>(null);
    }

    /**
     * Three cases: bound means run now; binding means queue; neither means queue and start
     * binding. Example: two calls before the service connects leave two tasks queued, with only
     * one bindService call.
     */
    final void runWhenBound(o task) {
        if (this.service != null || this.binding) {
            if (this.binding) {
                this.logger.a("Waiting to bind to the service.");
                this.pendingTasks.add(task);
                return;
            }
            task.run();
            return;
        }
        this.logger.a("Initiate binding to the service.");
        this.pendingTasks.add(task);
        // A new connection object is made for each bind attempt and kept so it can be passed to
        // unbindService later.
        this.connection = new t(this);
        this.binding = true;
        // On failure every queued task, not just this one, is failed and the queue emptied.
        if (!this.context.bindService(this.intent, this.connection, Context.BIND_AUTO_CREATE)) {
            this.logger.a("Failed to bind to the service.");
            this.binding = false;
            for (o pending : this.pendingTasks) {
                com.google.android.play.core.e.i completion = pending.completion();
                if (completion != null) {
                    completion.a(new a_2());
                }
            }
            this.pendingTasks.clear();
        }
    }

    final void post(o task) {
        handler().post(task);
    }

    // one handler thread per service name, shared across instances
    private final Handler handler() {
        // The check and the insert sit in one synchronized block, so two callers with the same
        // name cannot each start a thread.
        Handler handler;
        synchronized (handlers) {
            if (!handlers.containsKey(this.name)) {
                HandlerThread handlerThread = new HandlerThread(this.name, Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                handlers.put(this.name, new Handler(handlerThread.getLooper()));
            }
            handler = handlers.get(this.name);
        }
        return handler;
    }

    final void linkToDeath() {
        this.logger.a("linkToDeath");
        try {
            // Requires service to be set; a failed link is only logged, so death notices are then
            // lost.
            this.service.asBinder().linkToDeath(this.deathRecipient, 0);
        } catch (RemoteException e) {
            this.logger.a(e, "linkToDeath failed");
        }
    }

    final void unlinkToDeath() {
        this.logger.a("unlinkToDeath");
        // Requires service to be non-null; called before the service reference is dropped.
        this.service.asBinder().unlinkToDeath(this.deathRecipient, 0);
    }

    /**
     * Unbinding runs on the handler thread, after any work already posted there.
     */
    public final void a() {
        post(new s(this));
    }

    /**
     * The task, together with its completion, is wrapped in a p and queued on this name's handler
     * thread instead of running on the caller's thread.
     */
    public final void a(o task) {
        post(new p(this, task.completion(), task));
    }

    public final T b() {
        return this.service;
    }
}
