package io.agora.rtm;

import android.content.Context;

/**
 * Stand-in for Agora RTM's client (RTM 1.x, not served). The Agora RTM service is not reachable
 * here: login, joining a channel and sending end in onFailure, as without a connection, and no
 * message ever arrives.
 */
public class RtmClient {
    private RtmClient() {
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient();
    }

    static void unreachable(ResultCallback<Void> callback) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(1, "the RTM service is not reachable"));
        }
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        unreachable(callback);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel();
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    public void release() {
    }
}
