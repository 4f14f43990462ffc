/*
 * Checks CountDownTimer2 on the main looper with Robolectric's clock. start(ms, callback) ticks
 * with the whole seconds left, then calls onFinish and stops running. A second start or
 * cancelTimer drops the countdown already running, so its onFinish never arrives.
 */
package com.melvenix.android.util;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimer2Test {

    @Test
    public void ticksEverySecondWithTheSecondsLeftThenFinishes() {
        final List<Long> ticks = new ArrayList<>();
        final boolean[] finished = {false};
        CountDownTimer2 timer = new CountDownTimer2();
        timer.start(3000, new CountDownTimer2.TickCallback() {
            @Override
            public void onTick(long secondsLeft) {
                ticks.add(secondsLeft);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        // 3100 ms passes the 3000 ms end, by which the ticks 3, 2, 1 and the finish have all come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("[3, 2, 1]", ticks.toString());
        assertTrue(finished[0]);
        assertFalse(timer.isRunning());
    }

    @Test
    public void restartingOrCancellingDropsTheEarlierCountdown() {
        final int[] finishes = {0};
        CountDownTimer2.TickCallback callback = new CountDownTimer2.TickCallback() {
            @Override
            public void onTick(long secondsLeft) {
            }

            @Override
            public void onFinish() {
                finishes[0]++;
            }
        };
        CountDownTimer2 timer = new CountDownTimer2();
        timer.start(1000, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Restarted at 500 ms; 700 ms later is 1200 ms after the first start, past its end, yet
        // nothing finishes.
        timer.start(1000, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(0, finishes[0]);
        timer.cancelTimer();
        // 2000 ms more passes the second countdown's end too; after cancelTimer it still never
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, finishes[0]);
    }
}
