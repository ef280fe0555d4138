package com.google.android.play.core.c;

import com.google.android.play.core.e.i;

/**
 * Hands a task to the connector on its handler thread, which binds first when needed.
 */
final class p extends o {
    private final n a;
    private final o b;

    p(n connector, i completion, o task) {
        super(completion);
        this.a = connector;
        this.b = task;
    }

    @Override
    public final void a() {
        this.a.b(this.b);
    }
}
