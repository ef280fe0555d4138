/*
 * Uses Robolectric's shadow application to bind the update-service intent either to a recording
 * stub or to nothing, then queues one request task on the connector and runs the loopers by hand.
 * The first test checks that the stub recorded exactly one request, that completion.a() returns
 * null, and that after the no-argument call one service connection is unbound. The second test
 * checks that a refused bind leaves an a_2 in the completion, empties pendingTasks and logs the
 * bind failure under the PlayCore tag.
 */
package com.google.android.play.core.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.play.core.e.i;
import com.vellaza.stubs.UpdateServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
    /**
     * The failure test declares this action unbindable, and both tests build their intent from it.
     */
    private static final String ACTION = "com.google.android.play.core.install.BIND_UPDATE_SERVICE";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Setting the package limits the intent to the Play Store package, which matches the
     * ComponentName registered in the first test.
     */
    private final Intent intent = new Intent(ACTION).setPackage("com.android.vending");

    /** Task that asks the update service (transaction 2) for this package's update info. */
    private static o requestInfo(n<j> connector, i completion) {
        return new o(completion) {
            @Override
            protected void a() {
                try {
                    // A RemoteException is rethrown as a RuntimeException, so a failure here
                    // surfaces instead of being dropped.
                    connector.b().a("com.example.app", new Bundle(), null);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /** Runs what is posted to the main looper and to the connector's handler thread for name. */
    private void idle(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only loopers whose thread carries the given name are idled; the two tests pass different
        // names.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals(name)) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void bindsRunsQueuedTaskThroughProxyThenUnbinds() {
        UpdateServiceStub stub = new UpdateServiceStub();
        // Routes bindService for this intent to the stub, so the bind succeeds without a real Play
        // Store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "UpdateService"), stub);
        n<j> connector = new n<>(app, new b_2("PlayCore"), "AppUpdateService", intent, l::new);
        i completion = new i();

        connector.a(requestInfo(connector, completion));
        idle("AppUpdateService"); // p binds; the connection is posted to the main looper
        idle("AppUpdateService"); // t posts w, which runs the queued task through l

        // Exactly one call reached the stub, with transaction code 2 and the package name that
        // requestInfo sends.
        assertEquals(1, stub.requests.size());
        assertEquals(2, stub.requests.get(0).code);
        assertEquals("com.example.app", stub.requests.get(0).packageName);
        assertNull(completion.a());

        connector.a();
        idle("AppUpdateService");
        // After the no-argument call and one idle, exactly one service connection has been
        // unbound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void failedBindFailsQueuedTask() {
        // From here on, every bindService call for this action reports failure.
        shadowOf(app).declareActionUnbindable(ACTION);
        n<j> connector = new n<>(app, new b_2("PlayCore"), "AppUpdateServiceDown", intent, l::new);
        i completion = new i();

        connector.a(requestInfo(connector, completion));
        idle("AppUpdateServiceDown");

        assertTrue(completion.a() instanceof a_2);
        // The queue of waiting tasks is left empty once the bind has failed.
        assertTrue(connector.pendingTasks.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(item -> item.msg.equals("Failed to bind to the service.")));
    }
}
