package com.google.android.play.core.c;

/**
 * Runs when the service disconnects: drops the death link and the service reference.
 */
final class v extends o {
    private final t a;

    v(t connection) {
        super();
        this.a = connection;
    }

    @Override
    public final void a() {
        // unlinkToDeath runs first because it needs the old binder still stored in l.
        this.a.a.f();
        this.a.a.l = null;
        this.a.a.f = false;
    }
}
