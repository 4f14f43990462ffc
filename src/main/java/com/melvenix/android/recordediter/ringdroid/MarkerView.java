/*
 * Turns touch, focus and arrow-key input on a focusable image into MarkerListener callbacks, so
 * the listener can move the marker. Touches report raw screen x and focus changes are passed on.
 * Left and right key presses send a pixel step that grows with the number of key-downs since the
 * last key-up. Without a listener, touches and the other keys get the default handling.
 */
package com.melvenix.android.recordediter.ringdroid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * A draggable handle (start or end of the cut) over the waveform. Drags report raw x positions;
 * the left and right keys move it by a step that grows while the key is held.
 */
public class MarkerView extends AppCompatImageView {

    public interface MarkerListener {
        void onMarkerDragStart(MarkerView marker, float x);

        void onMarkerDrag(MarkerView marker, float x);

        void onMarkerTouchEnd(MarkerView marker);

        void onMarkerFocus(MarkerView marker);

        void onMarkerFocusEnd(MarkerView marker);

        /** Move left by pixels. */
        void onMarkerMove(MarkerView marker, int pixels);

        /** Move right by pixels. */
        void onMarkerStep(MarkerView marker, int pixels);
    }

    private MarkerListener listener;
    /**
     * Count of key-down events since the last key-up, auto-repeats and other keys included; it
     * sets the step size.
     */
    private int velocity;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so that arrow keys reach onKeyDown.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus fires onMarkerFocus through onFocusChanged, before the drag start
                // is reported.
                requestFocus();
                // getRawX is in screen coordinates, so the value does not depend on where the
                // marker currently sits.
                listener.onMarkerDragStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDrag(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onMarkerTouchEnd(this);
                break;
            default:
                break;
        }
        // Consumes every event while a listener is set, so the move and up events of the same
        // gesture keep arriving here.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (listener != null) {
            if (gainFocus) {
                listener.onMarkerFocus(this);
            } else {
                listener.onMarkerFocusEnd(this);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        velocity++;
        // Integer division keeps early steps small: velocity 1 gives sqrt(1)=1, velocity 6 gives
        // sqrt(4)=2, velocity 16 gives sqrt(9)=3 pixels.
        int step = (int) Math.sqrt(1 + velocity / 2);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerMove(this, step);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerStep(this, step);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the acceleration; a left or right release also reports
        // onMarkerFocusEnd.
        velocity = 0;
        if (listener != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            listener.onMarkerFocusEnd(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
