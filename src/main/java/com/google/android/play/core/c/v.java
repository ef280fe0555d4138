package com.google.android.play.core.c;

/**
 * Runs when the service disconnects: drops the death link and the service reference.
 */
final class v extends o {
    private final t connection;

    v(t connection) {
        super();
        this.connection = connection;
    }

    @Override
    public final void a() {
        // unlinkToDeath runs first because it needs the old binder still stored in service.
        this.connection.connector.unlinkToDeath();
        this.connection.connector.service = null;
        this.connection.connector.binding = false;
    }
}
