/*
 * Base for audio and video request beans, holding the fields those calls share, each mapped to its
 * JSON key by @SerializedName. The self-referencing parameter C lets each setter return the
 * concrete subclass, so chained calls keep that type. The unchecked casts hold only when a
 * subclass declares itself as C.
 */
package com.galvonex.meeting.av.request;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.List;

/**
 * Description :所有音视频接口普遍会用到的字段
 */

public abstract class AbsNormalBean<C extends AbsNormalBean<C>> implements IProguardKeeper, Serializable {

    @SerializedName("inviteeIds")
    protected List<String> inviteeIds;

    /**
     * 邀请id
     */
    @SerializedName("invitationId")
    protected String invitationId;
    /**
     * 云之家roomId
     */
    @SerializedName("yzjRoomId")
    protected String yzjRoomId;

    /**
     * The boxed Integer and Boolean fields can stay null, and no setter here assigns them.
     */
    @SerializedName("fromType")
    protected Integer fromType;

    @SerializedName("muteRing")
    protected Boolean muteRing;

    @SerializedName("userIds")
    protected List<String> userIds;


    public C setInvitationId(String invitationId) {
        this.invitationId = invitationId;
        return (C) this;
    }

    /**
     * Despite its name, this fills inviteeIds (key inviteeIds), a list separate from userIds.
     */
    public C setInvitedIds(List<String> inviteeIds) {
        this.inviteeIds = inviteeIds;
        return (C) this;
    }

    public C setUserIds(List<String> userIds) {
        this.userIds = userIds;
        return (C) this;
    }

    public C setYzjRoomId(String yzjRoomId) {
        this.yzjRoomId = yzjRoomId;
        return (C) this;
    }
}
