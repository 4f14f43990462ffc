/*
 * Request body for creating or updating a live meeting, which Gson serializes under the shown
 * keys. setCreateData fills the fields used to create a meeting, and setUpdateData fills the host
 * and title of an existing room. Both return this, so they can be chained.
 */
package com.galvonex.meeting.live.request.bean;

import com.google.gson.annotations.SerializedName;
import com.galvonex.meeting.av.request.AbsNormalBean;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.List;

public class LiveNormalBean extends AbsNormalBean<LiveNormalBean> implements IProguardKeeper, Serializable {
    @SerializedName("liveMasterUid")
    private String liveMasterUid;
    @SerializedName("liveMasterSrcType")
    private Integer liveMasterSrcType;
    @SerializedName("title")
    private String title;
    @SerializedName("privacy")
    private Integer privacy;
    @SerializedName("shareGroupId")
    private String shareGroupId;


    /**
     * Privacy is always set to open here. fromType and muteRing are fields inherited from
     * AbsNormalBean.
     */
    public LiveNormalBean setCreateData(List<String> invitedIds, int fromType, boolean muteRing, String shareGroupId) {
        privacy = PRIVACY_OPEN;
        setInvitedIds(invitedIds);
        this.fromType = fromType;
        this.muteRing = muteRing;
        this.shareGroupId = shareGroupId;
        return this;
    }

    /**
     * The room id is bound first, then the host's uid, source type and title.
     */
    public LiveNormalBean setUpdateData(String yzjRoomId, String liveMasterUid, int liveMasterSrcType, String title) {
        //before绑定yzjRoomId
        setYzjRoomId(yzjRoomId);
        this.liveMasterUid = liveMasterUid;
        this.liveMasterSrcType = liveMasterSrcType;
        this.title = title;
        return this;
    }

    /**
     * Changes only the host: it passes a null title, so the bean's title is left unset.
     */
    public LiveNormalBean setUpdateMasterData(String yzjRoomId, String liveMasterUid, int liveMasterSrcType) {
        return setUpdateData(yzjRoomId, liveMasterUid, liveMasterSrcType, null);
    }

    /**
     * The only privacy value this class assigns, in setCreateData.
     */
    private static final int PRIVACY_OPEN = 0;
    private static final int PRIVACY_SECRET = 1;
}
