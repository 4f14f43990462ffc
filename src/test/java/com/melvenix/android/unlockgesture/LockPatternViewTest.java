/*
 * Checks how LockPatternView turns touches on its 3x3 grid into a pattern. view builds a 300 px
 * square view whose listener stores every pattern handed over on release into detected, and touch
 * feeds single events straight to onTouchEvent. The tests draw a stroke that skips a cell, then
 * touch with input disabled and probe cellAt between and inside cells.
 */
package com.melvenix.android.unlockgesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawing a gesture password on the 3x3 grid (setting and unlocking the gesture lock). */
@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    /**
     * One entry per release that produced a pattern; the checks read it after the gesture ends.
     */
    private final List<List<LockPatternView.Cell>> detected = new ArrayList<>();

    private LockPatternView view() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        // Exactly 300 by 300 makes each cell 100 px, so cell centres fall at 50, 150 and 250.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternReset() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.add(pattern);
            }
        });
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        // Returns the event to the pool once the view has handled it.
        event.recycle();
    }

    @Test
    public void aStrokeAcrossACellTakesItInAndTheReleaseHandsOverThePattern() {
        LockPatternView view = view();
        // Cell centres are at 50, 150, 250: top-left, then straight to top-right, then down.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        // The stroke passes straight over the top-middle cell without any event at its centre.
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);
        touch(view, MotionEvent.ACTION_UP, 250, 150);

        assertEquals(1, detected.size());
        // The jumped-over top-middle cell joins in between.
        assertEquals(Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1),
                LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)), detected.get(0));
        // The same cells drawn again compare equal (the create screen confirms this way).
        assertEquals(LockPatternView.Cell.of(1, 2), detected.get(0).get(3));
    }

    @Test
    public void withInputDisabledNothingIsDrawnAndTouchesBetweenCellsHitNothing() {
        LockPatternView view = view();
        view.disableInput();
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(0, detected.size());

        // (100, 100) is the corner where four cells meet, so no cell is hit; (150, 250) lies in
        // row 2, column 1, as Cell.of takes row first.
        assertNull(view.cellAt(100, 100));
        assertEquals(LockPatternView.Cell.of(2, 1), view.cellAt(150, 250));
    }
}
