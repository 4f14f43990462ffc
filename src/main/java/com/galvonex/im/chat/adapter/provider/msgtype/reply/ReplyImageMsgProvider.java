/*
 * Builds and binds reply-image rows. The view type chooses a left or right reply-image layout, a
 * ReplyImageMsgHolder is built around that layout with the content action listener, and binding is
 * forwarded to the holder.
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
import com.galvonex.im.chat.adapter.viewholder.replyMsg.ReplyImageMsgHolder;
import com.galvonex.im.chat.entity.replyMsg.ReplyImageMsgEntity;

/**
 * 被引用的图片
 */
public class ReplyImageMsgProvider extends MsgProvider<ReplyImageMsgEntity, ReplyImageMsgHolder> {

    private MessageActionHandler.ContentActionListener listener;

    public ReplyImageMsgProvider(Activity activity, MessageActionHandler.ContentActionListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onBindContent(ReplyImageMsgHolder holder, ReplyImageMsgEntity entity, MsgViewContext ctx, int position) {
        // Position is ignored; the holder reads everything it needs from the entity and the view
        // context.
        holder.bindEntity(entity, ctx);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Unlike a strict -1 check, any negative view type (-1, -2, ...) maps to the left layout,
        // and zero or positive values map to the right.
        int layout = viewType <= -1 ? R.layout.message_left_reply_image : R.layout.message_right_reply_image;
        View view = inflater.inflate(layout, parent, false);
        return new ReplyImageMsgHolder(activity, view, listener);
    }
}
