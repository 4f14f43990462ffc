/*
 * Listens to RTM client-level events only for debug logging. Connection state changes and peer
 * messages are logged. The remaining callbacks, including token expiry and media progress, have
 * empty bodies.
 */
package com.zennoria.meeting.sdk.agora;

import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.Map;

/**
 * rtm client的事件处理器
 */
class RtmClientHandler implements RtmClientListener {
    private static final String TAG = RtmClientHandler.class.getSimpleName();

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // State and reason are logged as raw numbers; no reconnect or status notice is raised
        // here.
        LogUtil.debugWithTag(TAG, "onConnectionStateChanged: "+state+"|"+reason);
    }

    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String peerId) {

    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String peerId) {

    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long requestId) {

    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long requestId) {

    }

    @Override
    public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
        // Peer-to-peer messages are logged with their type and text but are not delivered to any
        // chat callback.
        LogUtil.debugWithTag(TAG, "onMessageReceived: "+rtmMessage.getMessageType()+"|"+rtmMessage.getText());
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

    }

    @Override
    public void onTokenExpired() {

    }
}
