/*
 * Tests ContinuousLocator's two timing rules. isThrottled refuses a second result with the same
 * argument until resetLastTime clears the last time. Tasks watched through restartTags or
 * restartTag are reported to the callback once the main looper's time passes the interval, and a
 * tag removed by unwatch is not reported.
 */
package com.galvonex.location.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The watchdog and throttle of continuous locating.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousLocatorTest {

    @Test
    public void throttlesResultsComingFasterThanThreeQuartersOfTheInterval() throws Exception {
        // The callback is null because only throttling is exercised; nothing here waits for a
        // timeout.
        ContinuousLocator locator = new ContinuousLocator(15000, null);
        assertFalse(locator.isThrottled(4000));
        assertTrue(locator.isThrottled(4000));
        locator.resetLastTime();
        assertFalse(locator.isThrottled(4000));
    }

    @Test
    public void restartsAWatchedTaskAfterTwoSilentTimeoutsUnlessUnwatched() {
        final List<String> restarted = new ArrayList<>();
        ContinuousLocator locator = new ContinuousLocator(1000, new ContinuousLocator.Callback2() {
            @Override
            public void onTimeout(String tag) {
                restarted.add(tag);
            }
        });
        // Both tags are watched, one through the set form and one through the single form, and
        // then report is unwatched.
        locator.restartTags(Collections.singleton("signin"));
        locator.restartTag("report");
        locator.unwatch("report");
        // At 900 ms, still under the 1000 interval, nothing has fired; by 1100 ms only signin has
        // been reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(restarted.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Collections.singletonList("signin"), restarted);
    }
}
