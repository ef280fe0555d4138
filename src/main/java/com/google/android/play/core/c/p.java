package com.google.android.play.core.c;

import com.google.android.play.core.e.i;

/**
 * Hands a task to the connector on its handler thread, which binds first when needed.
 */
final class p extends o {
    private final n connector;
    private final o task;

    p(n connector, i completion, o task) {
        super(completion);
        this.connector = connector;
        this.task = task;
    }

    @Override
    public final void a() {
        this.connector.runWhenBound(this.task);
    }
}
