package com.galvonex.im.chat.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jgxxjs.yzj.R;

/**
 * The bubble around a message's content. In merge (multi-select) mode it takes every touch
 * itself, so a tap selects the message instead of reaching the content. Each touch-down's screen
 * point is kept under R.id.tag_action_down_raw_xy, where the long-press menu places itself.
 */
public class ChatMsgBubbleView extends FrameLayout {

    private boolean mergeMode;

    public ChatMsgBubbleView(Context context) {
        super(context);
    }

    public ChatMsgBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMsgBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsMergeMode(boolean mergeMode) {
        this.mergeMode = mergeMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setTag(R.id.tag_action_down_raw_xy, new Point((int) ev.getRawX(), (int) ev.getRawY()));
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mergeMode || super.onInterceptTouchEvent(ev);
    }
}
