/*
 * Builds and binds rows for reply messages that carry an app-share link. A negative view type
 * selects the left reply-app-share layout and any other value the right one, and a
 * ReplyLinkMsgHolder built with the content action listener does the actual binding.
 */
package com.galvonex.im.chat.adapter.provider.msgtype.reply;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.MessageActionHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.replyMsg.ReplyLinkMsgHolder;
import com.galvonex.im.chat.entity.replyMsg.ReplyLinkMsgEntity;

/**
 * 被引用的应用分享
 */
public class ReplyLinkMsgProvider extends MsgProvider<ReplyLinkMsgEntity, ReplyLinkMsgHolder> {

    /**
     * Forwarded to each created holder; this provider never calls it itself.
     */
    private MessageActionHandler.ContentActionListener listener;

    public ReplyLinkMsgProvider(Activity activity, MessageActionHandler.ContentActionListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onBindContent(ReplyLinkMsgHolder holder, ReplyLinkMsgEntity entity, MsgViewContext ctx, int position) {
        // Binding is a single call; no payload-based partial update is overridden here.
        holder.bindEntity(entity, ctx);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // For example, viewType -3 gives the left layout and 0 gives the right layout.
        int layout = viewType <= -1 ? R.layout.message_left_reply_app_share : R.layout.message_right_reply_app_share;
        View view = inflater.inflate(layout, parent, false);
        return new ReplyLinkMsgHolder(activity, view, listener);
    }
}
