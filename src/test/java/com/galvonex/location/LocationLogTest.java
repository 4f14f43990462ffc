/*
 * Asks the global LocationLog for a single location with an OnceLocationListener. It runs the main
 * looper, then checks the location type and that only the error callback was reached, with code
 * 62.
 */
package com.galvonex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A one-off location request through the global locator: with the default provider the
 * answer "no basis for a location" reaches the listener as an error with the SDK's code.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationLogTest {

    @Test
    public void onceRequestReportsTheProviderErrorToTheListener() {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        // One-element arrays let the anonymous listener record what it received while the captured
        // variables stay final.
        final int[] error = {0};
        final YZJLocation[] located = {null};
        LocationLog.getInstance().requestOnceLocation(new OnceLocationListener() {
            @Override
            public void onReceivedOnceLocation(int thirdLocType, LocationConfig config, YZJLocation location) {
                located[0] = location;
            }

            @Override
            public void onError(int thirdLocType, LocationConfig config, int errorCode, String errMsg) {
                error[0] = errorCode;
            }
        });
        // The listener is called from work posted to the main looper, so it must be run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The locator reports type 2 for the default provider used here.
        assertEquals(2, LocationLog.getLocationType());
        assertEquals(62, error[0]);
        assertNull(located[0]);
    }
}
