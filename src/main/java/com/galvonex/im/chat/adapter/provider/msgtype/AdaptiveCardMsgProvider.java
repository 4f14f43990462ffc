/*
 * Displays adaptive-card chat messages through the MsgProvider hooks. onCreateContentHolder
 * inflates a text bubble layout and wraps it in an AdaptiveCardMsgHolder that carries the content
 * listener. onBindContent then passes each entity and its view context to that holder.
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
import com.galvonex.im.chat.adapter.viewholder.AdaptiveCardMsgHolder;
import com.galvonex.im.chat.entity.AdaptiveCardMsgEntity;

public class AdaptiveCardMsgProvider extends MsgProvider<AdaptiveCardMsgEntity, AdaptiveCardMsgHolder> {

    /**
     * Passed unchanged to every holder this provider creates, so all adaptive-card bubbles report
     * to one listener.
     */
    private ContentActionListener contentListener;

    public AdaptiveCardMsgProvider(Activity activity, ContentActionListener contentListener) {
        super(activity);
        this.contentListener = contentListener;
    }

    @Override
    protected void onBindContent(AdaptiveCardMsgHolder holder, AdaptiveCardMsgEntity item, MsgViewContext msgViewContext, int position) {
        holder.bindMessage(item, msgViewContext);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // view type -1 is a received message, shown on the left
        View view = inflater.inflate(viewType == -1 ? R.layout.message_left_text_item : R.layout.message_right_text_item, parent, false);
        return new AdaptiveCardMsgHolder(activity, view, contentListener);
    }
}
