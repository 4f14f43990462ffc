/*
 * A LinkMovementMethod that maps each press and release on a TextView to the ClickableSpan under
 * the finger and fires that span only when the release comes within 500 ms of the press.
 */
package com.galvonex.im.chat.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class DoubleTapLinkMovementMethod extends LinkMovementMethod {

    /**
     * Created on the first sharedInstance call and then reused, so lastClickTime is shared by
     * every TextView that uses it.
     */
    private static DoubleTapLinkMovementMethod instance;
    private long lastClickTime;

    public static DoubleTapLinkMovementMethod sharedInstance() {
        if (instance == null) {
            instance = new DoubleTapLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // The touch point is made relative to the text layout by subtracting padding and
            // adding scroll, before the line and character offset are looked up.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // the link only fires when released within 500 ms of being pressed
                    long currentClickTime = System.currentTimeMillis();
                    if (currentClickTime - lastClickTime < 500) {
                        link[0].onClick(widget);
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // A press highlights the whole span and records the time that the release is
                    // compared against.
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
            } else {
                // Touching outside any link clears the selection.
                Selection.removeSelection(buffer);
            }
        }
        // Every event is reported as consumed, including moves, cancels and releases that come too
        // late to click.
        return true;
    }
}
