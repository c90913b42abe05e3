package de.mirorix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.mirorix.application.Setting;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import replacementserver.ReplacementServer;

/**
 * Starts the replacement server for each test and points the app's testing-server setting at it.
 */
public abstract class ServerTestBase {
    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        Setting.app().setTestingServerData(server.getTestingServerData());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in time");
    }
}
