/*
 * Shows the unknown-message-type text for a message, with its content formatted into the localized
 * string, and forwards taps to a LowVersionHelper listener.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.chat.adapter.action.LowVersionHelper;
import com.galvonex.im.chat.adapter.data.ContentHolder;

public class UnKnowMsgHolder extends ContentHolder {

    private TextView contentText;
    private LowVersionHelper.LowVersionClickListener listener;
    private Activity activity;

    public UnKnowMsgHolder(Activity activity, View view, LowVersionHelper.LowVersionClickListener listener) {
        super(view);
        this.activity = activity;
        this.listener = listener;
        contentText = (TextView) view.findViewById(R.id.chatting_msg_item_tv_content);
    }

    public void bindContent(RecMessageItem msg) {
        // msg.content fills the format argument of chat_message_type_unkonw. The activity is held
        // only to reach this resource.
        contentText.setText(activity.getResources().getString(R.string.chat_message_type_unkonw, msg.content));
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener takes no arguments, so the handler is not told which message was
                // tapped.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }
}
