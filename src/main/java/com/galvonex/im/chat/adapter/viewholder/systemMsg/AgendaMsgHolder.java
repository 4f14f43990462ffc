/*
 * Shows agenda system messages with the same card layout and click handling as
 * NameRecognitionHolder, and adds nothing of its own.
 */
package com.galvonex.im.chat.adapter.viewholder.systemMsg;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 待办消息
 */
public class AgendaMsgHolder extends NameRecognitionHolder{
    public AgendaMsgHolder(Activity activity, ViewGroup parentGroup) {
        super(activity, parentGroup);
    }
}
