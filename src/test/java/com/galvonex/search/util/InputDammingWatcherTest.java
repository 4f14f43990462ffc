/*
 * Checks the debouncing in InputDammingWatcher. Each edit reaches onInputChanged at once, while
 * onInputSettled waits until the main looper has moved past the 500 ms delay, and then fires once
 * with the last text.
 */
package com.galvonex.search.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputDammingWatcherTest {

    @Test
    public void quickEditsSettleOnceWithTheLastText() throws Exception {
        final List<String> changed = new ArrayList<>();
        final List<String> settled = new ArrayList<>();
        InputDammingWatcher watcher = new InputDammingWatcher(500, new InputDammingWatcher.InputListener() {
            @Override
            public void onInputChanged(String content) {
                changed.add(content);
            }

            @Override
            public void onInputSettled(String text) {
                settled.add(text);
            }
        });
        // Both edits arrive 5 ms apart, well inside 500 ms, so two changes but only one settle are
        // expected.
        for (String text : new String[]{"报", "报销"}) {
            watcher.onTextChanged(text, 0, 0, text.length());
            watcher.afterTextChanged(new SpannableStringBuilder(text));
            Thread.sleep(5);
        }
        // The settle is driven by the main looper's clock, so time is advanced there by the full
        // delay instead of being slept through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, changed.size());
        assertEquals(1, settled.size());
        assertEquals("报销", settled.get(0));
    }
}
