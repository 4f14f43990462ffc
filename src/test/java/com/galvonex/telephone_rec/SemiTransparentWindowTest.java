/*
 * Builds a draggable FloatingWindow at the top with a y offset of 300 and hands it to
 * SemiTransparentWindow before it is shown. Touches are then dispatched straight to the window's
 * view: the window rests at alpha 0.86, turns fully opaque during a drag and follows the finger.
 * At the end the window is destroyed before the controller is released.
 */
package com.galvonex.telephone_rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvonex.common.ui.floatwindow.FloatingWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SemiTransparentWindowTest {

    /**
     * Builds a single-pointer event at the given point, dispatches it to the view and recycles it,
     * since obtain hands out events from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void callerWindowRestsTranslucentTurnsOpaqueWhileDraggedAndFollowsTheFinger() {
        Context context = RuntimeEnvironment.getApplication();
        FloatingWindow window = new FloatingWindow.Builder(context, new TextView(context))
                .setGravity(Gravity.TOP)
                .setOffsetY(300)
                .setDraggable(true)
                .build();
        SemiTransparentWindow controller = new SemiTransparentWindow(window);
        // setup runs before show, so the controller is attached when the window first appears and
        // the resting alpha can be read right away.
        controller.setup();
        window.show();
        View view = window.getView();
        assertTrue(window.isShowing());
        assertEquals(0.86f, view.getAlpha(), 0.001f);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // The finger moves down 200 pixels, from y 10 to 210, so the window's y goes from its
        // offset of 300 to 500.
        touch(view, MotionEvent.ACTION_MOVE, 10, 210);
        assertEquals(1.0f, view.getAlpha(), 0.001f);
        assertEquals(500, window.getY());

        touch(view, MotionEvent.ACTION_UP, 10, 210);
        window.destroy();
        controller.release();
        assertFalse(window.isShowing());
    }
}
