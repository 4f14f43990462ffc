/*
 * Displays red-packet messages. onCreateContentHolder inflates the red-packet layout and builds a
 * RedPacketMsgHolder with the activity and red-packet listener. onBindContent passes only the
 * entity to bindRedPacket.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.RedPacketClickHandler.RedPacketActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.RedPacketMsgHolder;
import com.galvonex.im.chat.entity.RedPacketMsgEntity;

public class RedPacketMsgProvider extends MsgProvider<RedPacketMsgEntity, RedPacketMsgHolder> {

    /**
     * Given to each RedPacketMsgHolder this provider creates.
     */
    private RedPacketActionListener redPacketListener;

    public RedPacketMsgProvider(Activity activity, RedPacketActionListener redPacketListener) {
        super(activity);
        this.redPacketListener = redPacketListener;
    }

    @Override
    protected void onBindContent(RedPacketMsgHolder holder, RedPacketMsgEntity item, MsgViewContext msgViewContext, int position) {
        // Only the entity is bound; the view context is not passed.
        holder.bindRedPacket(item);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is ignored. JrmfRpMsgProvider inflates this same layout for its own entity
        // type.
        View view = inflater.inflate(R.layout.message_redpacket_item, parent, false);
        return new RedPacketMsgHolder(activity, view, redPacketListener);
    }
}
