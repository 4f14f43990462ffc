/*
 * Chat text view whose touches go, in order, to a double-tap detector, then to a link handler,
 * then to normal TextView handling. The detector sees touches only while a double-click listener
 * is set, and the link handler only while one is set and the text is Spanned. YZJMovementHandler
 * keeps no state: getInstance shares one lazily built instance, create gives a new one, and either
 * can serve any view.
 */
package com.galvonex.im.chat.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of chat messages: links in its text are clicked through a movement handler that
 * leaves the view's own click and long click working, and a double tap can be reported.
 */
public class YZJTextView extends AppCompatTextView {

    private YZJMovementHandler movementHandler;
    private DoubleClickListener doubleClickListener;
    /**
     * Built in the constructor so it is never null; its onDoubleTap returns false while no
     * listener is set.
     */
    private final GestureDetector gestureDetector;

    public YZJTextView(Context context) {
        this(context, null);
    }

    public YZJTextView(Context context, AttributeSet attrs) {
        // Passing the text view style attribute keeps the default TextView styling when inflated
        // from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public YZJTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener == null) {
                    return false;
                }
                doubleClickListener.onDoubleClick(YZJTextView.this);
                // Returning true makes onTouchEvent consume the second tap, so it is not also
                // taken as a link click.
                return true;
            }
        });
    }

    /**
     * A null handler leaves links unclickable.
     */
    public void setYZJMovementMethod(YZJMovementHandler handler) {
        movementHandler = handler;
    }

    public void setDoubleClickCallBack(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a detected double tap returns true here, since the other gestures keep the default
        // false; a consumed event reaches neither the link handler nor the base class.
        if (doubleClickListener != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // A DOWN on a link returns true here so the view keeps receiving the UP; touches off links
        // fall through to super, which keeps click and long click working.
        if (movementHandler != null && getText() instanceof Spanned
                && movementHandler.handleTouch(this, (Spanned) getText(), event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface DoubleClickListener {
        void onDoubleClick(View view);
    }

    /**
     * Clicks the link under a touch that lifts on it. A touch away from links is left to the view.
     */
    public static class YZJMovementHandler {
        private static YZJMovementHandler instance;

        public static synchronized YZJMovementHandler getInstance() {
            if (instance == null) {
                instance = new YZJMovementHandler();
            }
            return instance;
        }

        public static YZJMovementHandler create() {
            return new YZJMovementHandler();
        }

        boolean handleTouch(TextView widget, Spanned text, MotionEvent event) {
            int action = event.getAction();
            // Only DOWN and UP are examined; MOVE and CANCEL go to the view itself.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            // Converts the touch into layout coordinates by removing padding and adding scroll.
            // Example: touch x 60 with left padding 20 and no scroll gives layout x 40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // A zero-length range at the offset returns the spans covering that character; when
            // links overlap, only the first one returned is clicked.
            ClickableSpan[] links = text.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                // The click fires on UP only, after DOWN has already claimed the gesture.
                links[0].onClick(widget);
            }
            return true;
        }
    }
}
