/*
 * Displays plain text messages. onCreateContentHolder inflates a left or right text layout by view
 * type and builds a TextMsgHolder with the activity and content listener. onBindContent forwards
 * the entity and view context to bindMessage.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.MessageActionHandler.ContentActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.TextMsgHolder;
import com.galvonex.im.chat.entity.TextMsgEntity;

public class TextMsgProvider extends MsgProvider<TextMsgEntity, TextMsgHolder> {

    /**
     * Shared by every TextMsgHolder created here. AdaptiveCardMsgProvider takes the same listener
     * type.
     */
    private ContentActionListener contentListener;

    public TextMsgProvider(Activity activity, ContentActionListener contentListener) {
        super(activity);
        this.contentListener = contentListener;
    }

    @Override
    protected void onBindContent(TextMsgHolder holder, TextMsgEntity item, MsgViewContext msgViewContext, int position) {
        holder.bindMessage(item, msgViewContext);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // view type -1 is a received message, shown on the left
        View view = inflater.inflate(viewType == -1 ? R.layout.message_left_text_item : R.layout.message_right_text_item, parent, false);
        return new TextMsgHolder(activity, view, contentListener);
    }
}
