/*
 * A Gson-mapped parameter object for an AV command, where each field is written under the JSON key
 * named in its annotation. The constructor reads the current room id from the AVViewHelper
 * singleton. Every other field stays null until its setter is called. VideoUser entries each carry
 * a user id, a type and a live-master flag.
 */
package com.galvonex.meeting.av.bean;

import com.google.gson.annotations.SerializedName;
import com.galvonex.meeting.av.helper.main.AVViewHelper;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.List;

public class CmdParamsBean {
    @SerializedName("roomId")
    private Integer roomId;

    @SerializedName("webId")
    private String webId;

    @SerializedName("videoUsers")
    private List<VideoUser> videoUsers;

    @SerializedName("liveMasterUid")
    private String liveMasterUid;

    /**
     * Boxed Integer so the value can stay null until it is set; by default Gson leaves null fields
     * out of the JSON.
     */
    @SerializedName("liveMasterSrcType")
    private Integer liveMasterSrcType;

    @SerializedName("inviteeIds")
    private List<String> inviteeIds;

    /**
     * The room id is captured once at construction, so a bean built before a room change keeps the
     * old id.
     */
    public CmdParamsBean() {
        roomId = AVViewHelper.getInstance().getRoomId();
    }

    public void setLiveMasterSrcType(Integer liveMasterSrcType) {
        this.liveMasterSrcType = liveMasterSrcType;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public Integer getLiveMasterSrcType() {
        return liveMasterSrcType;
    }

    public String getWebId() {
        return webId;
    }

    public void setVideoUsers(List<VideoUser> videoUsers) {
        this.videoUsers = videoUsers;
    }

    public List<String> getInviteeIds() {
        return inviteeIds;
    }

    public String getLiveMasterUid() {
        return liveMasterUid;
    }

    public void setInviteeIds(List<String> inviteeIds) {
        this.inviteeIds = inviteeIds;
    }

    public void setLiveMasterUid(String liveMasterUid) {
        this.liveMasterUid = liveMasterUid;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    /**
     * Its fields have no getters; they are set only through the constructor and read by Gson
     * through reflection.
     */
    public static class VideoUser implements IProguardKeeper, Serializable {
        public VideoUser(String userId, int type, boolean liveMaster) {
            this.userId = userId;
            this.type = type;
            this.liveMaster = liveMaster;
        }

        @SerializedName("userId")
        private String userId;

        @SerializedName("type")
        private int type;

        @SerializedName("liveMaster")
        private boolean liveMaster;
    }
}
