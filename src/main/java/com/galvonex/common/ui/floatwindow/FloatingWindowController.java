/*
 * Connects one FloatingWindow to the caller's listeners. setup installs a MoveListener on the
 * window that passes events on. Move start and end go to both FloatingWindowListener and
 * DragListener, each move goes only to DragListener, and show and hide go only to
 * FloatingWindowListener. These read the listener fields when each event happens, so listeners set
 * after setup are still called. A click handler, however, is added only if a ClickListener exists
 * at setup. release clears every hook and field.
 */
package com.galvonex.common.ui.floatwindow;

import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

/**
 * Wraps a {@link FloatingWindow}: hands its drag and show/hide events to a
 * {@link FloatingWindowListener} and a {@link DragListener}, a tap to a {@link ClickListener},
 * and, when {@link #isCancelable()}, hides the window on BACK. Call {@link #setup()} after
 * building and {@link #release()} when done.
 */
public class FloatingWindowController {

    public interface FloatingWindowListener {
        void onMoveStart();

        void onMoveEnd(int x, int y);

        void onShow();

        void onHide();
    }

    /** Drag of the window; onPositionChanged reports each new place. */
    public interface DragListener {
        void onPositionChanged(int x, int y);

        void onDragStart();

        void onDragMove();

        void onDragEnd();
    }

    public interface ClickListener {
        void onClick();
    }

    private final FloatingWindow floatingWindow;
    private FloatingWindowListener listener;
    private DragListener dragListener;
    private ClickListener clickListener;

    public FloatingWindowController(FloatingWindow floatingWindow) {
        this.floatingWindow = floatingWindow;
    }

    public FloatingWindow getFloatingWindow() {
        return floatingWindow;
    }

    public void setFloatingWindowListener(FloatingWindowListener listener) {
        this.listener = listener;
    }

    public FloatingWindowController setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
        return this;
    }

    public FloatingWindowController setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /** Hooks the listeners into the window. */
    public void setup() {
        // Replaces any MoveListener already on the window, since FloatingWindow holds only one.
        floatingWindow.setMoveListener(new FloatingWindow.MoveListener() {
            @Override
            public void onMoveStart() {
                if (listener != null) listener.onMoveStart();
                if (dragListener != null) dragListener.onDragStart();
            }

            @Override
            public void onMove(int x, int y) {
                if (dragListener != null) {
                    // For each move, onDragMove comes before onPositionChanged, and both come
                    // after the window has already moved.
                    dragListener.onDragMove();
                    dragListener.onPositionChanged(x, y);
                }
            }

            @Override
            public void onMoveEnd(int x, int y) {
                if (listener != null) listener.onMoveEnd(x, y);
                if (dragListener != null) dragListener.onDragEnd();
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
        // Without a view, the move hooks still apply, but no click or key handlers are added.
        if (view == null) {
            return;
        }
        if (clickListener != null) {
            // Setting a click listener makes the view clickable. A drag never reaches it, because
            // FloatingWindow's touch listener consumes the drag.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onClick();
                }
            });
        }
        if (isCancelable()) {
            // Focusable in touch mode, so the view can take key events once it has focus. The
            // handler acts only on ACTION_UP, so one press hides the window once.
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        // hide, not destroy, so show can bring the window back.
                        floatingWindow.hide();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /** Unhooks the listeners; the window itself is destroyed by its owner. */
    public void release() {
        // Only unhooks; the window is neither hidden nor destroyed here.
        floatingWindow.setMoveListener(null);
        View view = floatingWindow.getView();
        if (view != null) {
            view.setOnKeyListener(null);
            view.setOnClickListener(null);
        }
        listener = null;
        dragListener = null;
        clickListener = null;
    }

    /** Whether BACK hides the window. */
    protected boolean isCancelable() {
        // Read once in setup, so overriding it decides whether the BACK handler is installed at
        // all.
        return true;
    }

    private DisplayMetrics metrics() {
        // Reads the view's resources, so the window must have a view when these helpers are
        // called.
        return floatingWindow.getView().getResources().getDisplayMetrics();
    }

    protected int getScreenWidth() {
        return metrics().widthPixels;
    }

    protected int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** The window view's width, measured first when it has not been laid out yet. */
    protected int getViewWidth() {
        View view = floatingWindow.getView();
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        if (view.getMeasuredWidth() == 0) {
            // An UNSPECIFIED measure lets the view take the width its content wants. It runs only
            // while the view has no measured width, for example a wrap_content view that has never
            // been shown.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return view.getMeasuredWidth();
    }
}
