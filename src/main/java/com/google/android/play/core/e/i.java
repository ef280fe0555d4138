package com.google.android.play.core.e;

/**
 * Completion of a task: stores the failure it was given.
 */
public class i {
    private Exception exception;

    public void a(Exception exception) {
        this.exception = exception;
    }

    public final Exception a() {
        return this.exception;
    }
}
