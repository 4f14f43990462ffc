/*
 * Supplies chat rows for YZJCallMsgEntity messages by inflating a text-message layout and handing
 * each bound entity to a YZJCallMsgHolder.
 */
package com.galvonex.im.chat.adapter.provider.a;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.MessageActionHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.YZJCallMsgHolder;
import com.galvonex.im.chat.entity.YZJCallMsgEntity;

/**
 * 音视频消息
 */

public class YZJCallMsgProvider extends MsgProvider<YZJCallMsgEntity, YZJCallMsgHolder> {
    /**
     * Click callback passed unchanged to every holder this provider creates; it is only assigned
     * in the constructor.
     */
    private MessageActionHandler.ContentActionListener listener;

    public YZJCallMsgProvider(Activity activity,
                              MessageActionHandler.ContentActionListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onBindContent(YZJCallMsgHolder holder, YZJCallMsgEntity t, MsgViewContext ctx, int position) {
        // Rendering is left entirely to the holder, and position is not used here.
        holder.bindMessage(t, ctx);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Only a viewType of exactly -1 picks the left text layout. Every other value, including
        // -2 or 0, gets the right one.
        int layout = viewType == -1 ? R.layout.message_left_text_item : R.layout.message_right_text_item;
        View view = inflater.inflate(layout, parent, false);
        return new YZJCallMsgHolder(activity, view, listener);
    }
}
