package io.agora.rtm;

/**
 * Stand-in for Agora RTM's channel. The RTM service is not reachable here (see
 * {@link RtmClient}): joining and sending fail.
 */
public class RtmChannel {
    RtmChannel() {
    }

    public void join(ResultCallback<Void> callback) {
        RtmClient.unreachable(callback);
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        RtmClient.unreachable(callback);
    }

    public void release() {
    }
}
