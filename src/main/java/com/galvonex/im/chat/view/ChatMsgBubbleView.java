package com.galvonex.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The bubble around a message's content. In merge (multi-select) mode it takes every touch
 * itself, so a tap selects the message instead of reaching the content.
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
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mergeMode || super.onInterceptTouchEvent(ev);
    }
}
