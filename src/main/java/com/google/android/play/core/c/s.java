/*
 * Unbind task: when a service is bound, it unbinds the connection and resets the connector's
 * binding flag, service and connection. With no service it does nothing.
 */
package com.google.android.play.core.c;

final class s extends o {
    private final n connector;

    s(n connector) {
        super();
        this.connector = connector;
    }

    @Override
    public final void a() {
        if (this.connector.service != null) {
            this.connector.logger.a("Unbind from service.");
            this.connector.context.unbindService(this.connector.connection);
            this.connector.binding = false;
            this.connector.service = null;
            this.connector.connection = null;
        }
    }
}
