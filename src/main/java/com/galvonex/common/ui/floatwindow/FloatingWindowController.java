package com.galvonex.common.ui.floatwindow;

import android.view.KeyEvent;
import android.view.View;

/**
 * Wraps a {@link FloatingWindow}: hands its drag and show/hide events to a
 * {@link FloatingWindowListener}, and, when {@link #isCancelable()}, hides the window on BACK.
 * Call {@link #setup()} after building and {@link #release()} when done.
 */
public class FloatingWindowController {

    public interface FloatingWindowListener {
        void onMoveStart();

        void onMoveEnd(int x, int y);

        void onShow();

        void onHide();
    }

    private final FloatingWindow floatingWindow;
    private FloatingWindowListener listener;

    public FloatingWindowController(FloatingWindow floatingWindow) {
        this.floatingWindow = floatingWindow;
    }

    public FloatingWindow getFloatingWindow() {
        return floatingWindow;
    }

    public void setFloatingWindowListener(FloatingWindowListener listener) {
        this.listener = listener;
    }

    public FloatingWindowListener getFloatingWindowListener() {
        return listener;
    }

    /** Hooks the listener into the window. */
    public void setup() {
        floatingWindow.setMoveListener(new FloatingWindow.MoveListener() {
            @Override
            public void onMoveStart() {
                if (listener != null) listener.onMoveStart();
            }

            @Override
            public void onMoveEnd(int x, int y) {
                if (listener != null) listener.onMoveEnd(x, y);
            }

            @Override
            public void onShow() {
                if (listener != null) listener.onShow();
            }

            @Override
            public void onHide() {
                if (listener != null) listener.onHide();
            }
        });
        View view = floatingWindow.getView();
        if (view != null && isCancelable()) {
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        floatingWindow.hide();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /** Unhooks the listener; the window itself is destroyed by its owner. */
    public void release() {
        floatingWindow.setMoveListener(null);
        View view = floatingWindow.getView();
        if (view != null) {
            view.setOnKeyListener(null);
        }
        listener = null;
    }

    /** Whether BACK hides the window. */
    protected boolean isCancelable() {
        return true;
    }
}
