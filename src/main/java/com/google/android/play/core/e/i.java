package com.google.android.play.core.e;

/**
 * Completion of a task: stores the failure it was given.
 */
public class i {
    private Exception a;

    public void a(Exception exception) {
        this.a = exception;
    }

    public final Exception a() {
        return this.a;
    }
}
