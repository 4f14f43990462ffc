/*
 * Keeps the floating window at 0.86 alpha while it rests, makes it fully opaque while it is
 * dragged, and fades it back when the drag ends. It also reports itself as not cancelable to the
 * base controller.
 */
package com.galvonex.telephone_rec;

import android.view.View;

import com.galvonex.common.ui.floatwindow.FloatingWindow;
import com.galvonex.common.ui.floatwindow.FloatingWindowController;

public class SemiTransparentWindow extends FloatingWindowController {

    public SemiTransparentWindow(FloatingWindow floatingWindow) {
        super(floatingWindow);
        setFloatingWindowListener(new FloatingWindowListener() {
            @Override
            public void onMoveEnd(int x, int y) {
                // 半透明
                View view = getFloatingWindow().getView();
                if (view != null) {
                    view.animate().alpha(0.86f)
                            .start();
                }
            }

            @Override
            public void onMoveStart() {
                // 恢复不透明
                View view = getFloatingWindow().getView();
                if (view != null) {
                    // Cancels any fade still running so that it cannot override the full opacity
                    // set next.
                    view.animate().cancel();
                    view.setAlpha(1.0f);
                }
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }

        });
        // Starts the window at the same alpha used when it rests. Unlike the listener, this line
        // assumes the view is already non-null.
        getFloatingWindow().getView().setAlpha(0.86f);
    }

    @Override
    protected boolean isCancelable() {
        return false;
    }
}
