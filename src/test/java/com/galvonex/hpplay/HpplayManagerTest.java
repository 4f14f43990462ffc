/*
 * Exercises HpplayManager without a real receiver. Each of the first two tests builds an
 * initialised manager whose connect listener records events as strings, starts a connection, and
 * idles the main looper so that posted callbacks run. It then checks the events and the mirroring
 * state. The third test checks that ensureSession throws IllegalStateException on a manager that
 * was never initialised.
 */
package com.galvonex.hpplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.galvonex.hpplay.listener.ConnectListenerAdapter;
import com.galvonex.hpplay.listener.OnConnectListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HpplayManagerTest {

    /**
     * JUnit makes a new test instance for each test, so events starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    private HpplayManager initialisedManager() {
        HpplayManager manager = new HpplayManager();
        // Initialises with an app key, a secret and auth turned on. Without this call
        // ensureSession throws, as the last test shows.
        manager.init(new LelinkConfig((Application) RuntimeEnvironment.getApplication(), "app", "secret").setAuth(true));
        manager.addConnectListener(new ConnectListenerAdapter() {
            @Override
            public void onConnectStart() {
                events.add("start");
            }

            @Override
            public void onConnected(LelinkServiceInfo info) {
                events.add("connected");
            }

            @Override
            public void onDisconnected(LelinkServiceInfo info) {
                events.add("disconnected");
            }

            @Override
            public void onConnectError(OnConnectListener.Error error, String message) {
                events.add("error " + error);
            }
        });
        return manager;
    }

    @Test
    public void castingByAPinThatNoReceiverAnswersReportsAPinError() {
        HpplayManager manager = initialisedManager();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        manager.connectByPin(activity, 123456, false);
        // Runs the callbacks posted to the main looper before events is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The PIN attempt reports its start before the PIN error.
        assertEquals("[start, error PIN]", events.toString());
        assertFalse(manager.isMirroring());
    }

    @Test
    public void aRefusedConnectionIsReportedAsDisconnectedAndNothingMirrors() {
        HpplayManager manager = initialisedManager();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A blank LelinkServiceInfo gets no connection: only disconnected is reported, with no
        // start event, and the connected name stays empty.
        manager.connect(activity, new LelinkServiceInfo(), true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[disconnected]", events.toString());
        assertFalse(manager.isMirroring());
        assertEquals("", manager.getConnectedName());
    }

    @Test
    public void theManagerRefusesWorkBeforeItIsInitialised() {
        try {
            new HpplayManager().ensureSession();
            fail("a session without settings");
        } catch (IllegalStateException expected) {
            // the settings (app key, secret) come first
        }
    }
}
