/*
 * Places the floating ball and remembers where it was last moved. The positions are static, so
 * they carry over to the next ball. The first ball sits at the right edge, a quarter of the way
 * down the screen.
 */
package com.zennoria.meeting.call.floatball;

import com.galvonex.common.ui.floatwindow.FloatingWindowController;
import com.galvonex.common.ui.floatwindow.FloatingWindow;

public class FloatBallView extends FloatingWindowController {

    private static int initialX = -1;
    private static int initialY = -1;

    public FloatBallView(FloatingWindow config) {
        super(config);

        final int x = computeInitialX();
        final int y = computeInitialY();
        config.setPosition(x, y);
        setDragListener(new FloatingWindowController.DragListener() {
            @Override
            public void onPositionChanged(int x, int y) {
                // Each new position is stored for the next ball, subject to computeInitialX's edge
                // rule.
                initialX = x;
                initialY = y;
            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onDragMove() {

            }

            @Override
            public void onDragEnd() {

            }
        });
    }

    //不在左侧边缘时，贴靠右侧边缘显示
    private int computeInitialX() {
        // Only x 0 survives; any other stored x is replaced, e.g. screen width 1080 and view width
        // 150 give 930.
        if (initialX == 0) {
            return initialX;
        }
        return initialX = getScreenWidth() - getViewWidth();
    }

    private int computeInitialY() {
        // Negative means never set; on a 1920-pixel-high screen the first ball starts at y 480.
        if (initialY < 0) {
            initialY = getScreenHeight() / 4;
        }
        return initialY;
    }

    @Override
    public void release() {
        super.release();
    }
}
