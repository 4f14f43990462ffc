/*
 * Holds one view and the WindowManager.LayoutParams that place it in an overlay window, and tracks
 * whether the view is added (showing) and whether the window is destroyed. show adds the view and
 * hide removes it. setPosition rewrites params.x and params.y, and passes them to the window
 * manager only while showing. A failing window manager call is logged, not thrown. When built
 * draggable, a touch listener turns finger motion beyond the touch slop into setPosition calls.
 * Those moves are reported to the single MoveListener, which also hears show and hide.
 */
package com.galvonex.common.ui.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.galvonex.log.Logger;

/**
 * A view shown in an overlay window above other apps (needs the "draw over other apps"
 * permission). Built with {@link Builder}; {@link #show()} adds the view to the
 * window manager, {@link #hide()} removes it, {@link #destroy()} removes it for good.
 * When draggable, the view follows the finger; {@link MoveListener} hears start, moves and end.
 */
public class FloatingWindow {
    private static final String TAG = "FloatingWindow";

    /** Hears drags of a draggable window and show/hide. */
    public interface MoveListener {
        void onMoveStart();

        void onMove(int x, int y);

        void onMoveEnd(int x, int y);

        void onShow();

        void onHide();
    }

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final boolean draggable;
    private View view;
    private boolean showing;
    private boolean destroyed;
    private MoveListener moveListener;

    private FloatingWindow(Builder builder) {
        // Prefers the application context, so the window does not keep a passed Activity alive.
        context = builder.context.getApplicationContext() != null
                ? builder.context.getApplicationContext() : builder.context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A given view wins over the layout id. Inflating with a null parent drops the XML root's
        // layout params, so the window size comes only from the builder's width and height.
        view = builder.view != null ? builder.view
                : LayoutInflater.from(context).inflate(builder.layoutId, null);
        draggable = builder.draggable;
        params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required for app overlays from Android 8.0 (API 26) on;
        // TYPE_PHONE is used on older releases.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE also lets touches outside the window pass to the windows behind it.
        // LAYOUT_NO_LIMITS allows x and y to place the window partly off screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = builder.gravity;
        params.width = builder.width;
        params.height = builder.height;
        params.x = builder.offsetX;
        params.y = builder.offsetY;
        if (draggable) {
            attachDrag();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachDrag() {
        // Slop is how far a finger may stray before the touch counts as a drag, so small jitters
        // during a tap do not move the window.
        final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean moving;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        moving = false;
                        // The start position is saved so each move is applied from it, not added
                        // up step by step. Returning false leaves the press to the view's own
                        // touch handling, such as a click listener.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // The drag starts at most once per gesture, so onMoveStart fires once.
                        if (!moving && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                            moving = true;
                            if (moveListener != null) moveListener.onMoveStart();
                        }
                        if (moving) {
                            // With gravity BOTTOM / RIGHT the offsets grow the other way.
                            int signX = (params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? -1 : 1;
                            int signY = (params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? -1 : 1;
                            setPosition(startX + signX * (int) dx, startY + signY * (int) dy);
                            if (moveListener != null) moveListener.onMove(params.x, params.y);
                            // Returning true for the moves and for the UP that ends a drag keeps
                            // them from the view's onTouchEvent, so a drag does not end as a tap.
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (moving) {
                            moving = false;
                            if (moveListener != null) moveListener.onMoveEnd(params.x, params.y);
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /** Adds the view to the window manager; does nothing when showing or destroyed. */
    public void show() {
        if (showing || destroyed || view == null) {
            return;
        }
        // showing is set only after addView succeeds, so show can be tried again after a failure.
        try {
            windowManager.addView(view, params);
            showing = true;
            if (moveListener != null) moveListener.onShow();
        } catch (RuntimeException e) {
            // No overlay permission, or the window token is gone.
            Logger.e(TAG, "show failed", e);
        }
    }

    /** Removes the view from the window; it can be shown again. */
    public void hide() {
        if (!showing) {
            return;
        }
        try {
            windowManager.removeViewImmediate(view);
        } catch (RuntimeException e) {
            Logger.e(TAG, "hide failed", e);
        }
        // showing is cleared and onHide is sent even when removal throws, so a later show tries
        // addView again.
        showing = false;
        if (moveListener != null) moveListener.onHide();
    }

    /** Removes the view and drops it; the window cannot be shown again. */
    public void destroy() {
        // hide runs before the listener is dropped, so the listener still hears onHide.
        hide();
        destroyed = true;
        moveListener = null;
    }

    public void setPosition(int x, int y) {
        params.x = x;
        params.y = y;
        // While hidden, only params change; the next show adds the view with them.
        if (showing) {
            try {
                windowManager.updateViewLayout(view, params);
            } catch (RuntimeException e) {
                Logger.e(TAG, "update failed", e);
            }
        }
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public int getX() {
        return params.x;
    }

    public int getY() {
        return params.y;
    }

    /**
     * Returns the live params object. Changes to it take effect at the next show, or at the next
     * setPosition while showing.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return params;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public static class Builder {
        private final Context context;
        private final int layoutId;
        private View view;
        /**
         * Defaults: top-start gravity, zero offsets, wrap-content size, not draggable.
         */
        private int gravity = Gravity.TOP | Gravity.START;
        private int offsetX;
        private int offsetY;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private boolean draggable;

        public Builder(Context context, int layoutId) {
            this.context = context;
            this.layoutId = layoutId;
        }

        public Builder(Context context, View view) {
            this.context = context;
            // The layout id is not used when a view is given.
            this.layoutId = 0;
            this.view = view;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        public FloatingWindow build() {
            return new FloatingWindow(this);
        }
    }
}
