package com.google.android.play.core.c;

import com.google.android.play.core.e.i;

/**
 * A unit of connector work: a() does it, and a failure is handed to the task's completion.
 */
public abstract class o implements Runnable {
    private final i a;

    o() {
        this.a = null;
    }

    o(i completion) {
        this.a = completion;
    }

    final i b() {
        return this.a;
    }

    @Override
    public final void run() {
        try {
            a();
        } catch (Exception e) {
            if (this.a != null) {
                this.a.a(e);
            }
        }
    }

    protected abstract void a();
}
