package com.google.android.play.core.c;

/**
 * Task that unbinds and clears connection state; does nothing when no service is connected.
 */
final class s extends o {
    private final n a;

    s(n connector) {
        super();
        this.a = connector;
    }

    @Override
    public final void a() {
        if (this.a.l != null) {
            this.a.c.a("Unbind from service.");
            // The connection object must be the one passed to bindService.
            this.a.b.unbindService(this.a.k);
            this.a.f = false;
            this.a.l = null;
            this.a.k = null;
        }
    }
}
