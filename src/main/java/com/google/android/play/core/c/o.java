package com.google.android.play.core.c;

import com.google.android.play.core.e.i;

/**
 * A unit of connector work: a() does it, and a failure is handed to the task's completion.
 */
public abstract class o implements Runnable {
    private final i completion;

    o() {
        this.completion = null;
    }

    o(i completion) {
        this.completion = completion;
    }

    final i completion() {
        return this.completion;
    }

    @Override
    public final void run() {
        try {
            a();
        } catch (Exception e) {
            if (this.completion != null) {
                this.completion.a(e);
            }
        }
    }

    protected abstract void a();
}
