/*
 * Handles taps on these red-packet messages through the hub's generic dispatch callback, passing
 * the packet's group, sender open id, user and red id to RedPacketHelper.
 */
package com.galvonex.im.chat.adapter.action;

import android.app.Activity;
import android.view.View;

import com.galvonex.im.chat.entity.JrmfRpMsgEntity;
import com.galvonex.redpacket.RedPacketHelper;

public class JrmfRedPacketClickHandler implements ChatMsgClickHub.JrmfRpActionListener {

    private ChatMsgClickHub hub;

    public JrmfRedPacketClickHandler(ChatMsgClickHub hub) {
        this.hub = hub;
    }

    public void openRedPacket(View view, JrmfRpMsgEntity entity) {
        // Type 2 is shared and every other type is sent; both paths need the view's context to be
        // an Activity for the cast to succeed.
        if (entity.redType == 2) {
            RedPacketHelper redPacketHelper = new RedPacketHelper();
            redPacketHelper.shareRedPacket((Activity) view.getContext(), entity.groupId, entity.rpSenderOpenId, entity.fromUserId, entity.redId, entity.redType);
        } else {
            RedPacketHelper redPacketHelper = new RedPacketHelper();
            redPacketHelper.sendRedPacket((Activity) view.getContext(), entity.groupId, entity.rpSenderOpenId, entity.fromUserId, entity.redId, entity.redType);
        }
    }

    @Override
    public void dispatch(Object view, Object entity) {
        openRedPacket((View) view, (JrmfRpMsgEntity) entity);
    }
}
