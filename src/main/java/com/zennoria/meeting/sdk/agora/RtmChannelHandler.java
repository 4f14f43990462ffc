/*
 * Receives RTM channel events and forwards only text chat messages to the ChatCallback bound
 * through setChatCallback. Member joins, leaves and count changes are only logged. Attribute, file
 * and image events have empty bodies and are ignored.
 */
package com.zennoria.meeting.sdk.agora;

import com.zennoria.meeting.sdk.basis.ChatCallback;

import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.util.List;

/**
 * 频道的事件处理器
 */
class RtmChannelHandler implements ChatCallback.ChannelBindable, RtmChannelListener {
    private static final String TAG = RtmChannelHandler.class.getSimpleName();

    /**
     * Null until bound; messages that arrive before then are logged and dropped.
     */
    private ChatCallback chatCallback;

    @Override
    public void setChatCallback(ChatCallback callback) {
        chatCallback = callback;
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onMemberCountUpdated(int memberCount) {
        LogUtil.debugWithTag(TAG, "onMemberCountUpdated: " + memberCount);
    }

    @Override
    public void onMemberJoined(RtmChannelMember rtmChannelMember) {
        // Member events are logged by user id only; no callback is told about them.
        LogUtil.debugWithTag(TAG, "onMemberJoined: "+rtmChannelMember.getUserId());
    }

    @Override
    public void onMemberLeft(RtmChannelMember rtmChannelMember) {
        LogUtil.debugWithTag(TAG, "onMemberLeft: "+rtmChannelMember.getUserId());
    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
        LogUtil.debugWithTag(TAG, "onMessageReceived: "+rtmMessage.getMessageType()+"|"+rtmMessage.getText());
        // 只处理文本消息
        if(null != chatCallback && rtmMessage.getMessageType() == 1) {
            chatCallback.onChatMessage(rtmMessage.getText());
        }
    }
}
