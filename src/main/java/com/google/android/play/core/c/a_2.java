package com.google.android.play.core.c;

/**
 * Failure handed to queued tasks when the service cannot be bound.
 */
public final class a_2 extends Exception {
    a_2() {
        super("Failed to bind to the service.");
    }
}
