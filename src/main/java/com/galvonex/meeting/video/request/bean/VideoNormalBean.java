/*
 * Request body for video meeting calls that adds two JSON fields, serialized under their own
 * names, to the fields of AbsNormalBean. Both setCreateData overloads fill the inherited invitee,
 * source-type and mute fields and return this so calls can chain.
 */
package com.galvonex.meeting.video.request.bean;

import com.google.gson.annotations.SerializedName;
import com.galvonex.meeting.av.request.AbsNormalBean;

import java.util.List;

public class VideoNormalBean extends AbsNormalBean<VideoNormalBean> {

    @SerializedName("unionId")
    private String unionId;

    @SerializedName("callbackUrl")
    private String callbackUrl;

    public VideoNormalBean setCreateData(List<String> uIds, int fromType, boolean muteRing) {
        this.inviteeIds = uIds;
        this.fromType = fromType;
        this.muteRing = muteRing;
        return this;
    }

    /**
     * Works like the shorter overload but also sets unionId and callbackUrl; with the shorter one
     * those two fields keep whatever value they already had.
     */
    public VideoNormalBean setCreateData(List<String> uIds, int fromType, boolean muteRing, String unionId, String callbackUrl) {
        this.inviteeIds = uIds;
        this.fromType = fromType;
        this.muteRing = muteRing;
        this.unionId = unionId;
        this.callbackUrl = callbackUrl;
        return this;
    }

}
