package com.zennoria.meeting.sdk.basis;

/**
 * What joining a room needs: the token, the provider's room (channel) and the local uid.
 */
public class JoinParams extends ChannelInfo {
    public String token;
    public String channelId;
    public String uid;
    public String extra;
    /**
     * The provider's room id, also the message channel's id.
     */
    public String providerRoomId;

    @Override
    public String toString() {
        return "channelId=" + channelId + ",uid=" + uid + "," + super.toString();
    }
}
