/*
 * Describes one meeting room: its id, host and creator, invitees, type, mode and status, SDK
 * connection data and screen sizes, with related data grouped into nested beans. The class and
 * each nested bean implement Serializable, so the whole object graph can be serialized as one
 * unit. isHost compares hostUserId with the signed-in user through Me, so its answer depends on
 * who is logged in when it is called. getRoomId returns the field named id, not providerRoomId.
 */
package com.zennoria.meeting.app.request;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MeetingCtoModel implements IProguardKeeper, Serializable {

    /**
     * These values are compared with getMeetingType(): 1 for video, 2 for live and 3 for audio.
     * The field itself accepts any int.
     */
    public static final int MEETING_TYPE_VIDEO = 1;

    public static final int MEETING_TYPE_LIVE = 2;

    public static final int MEETING_TYPE_AUDIO = 3;

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public int getFromType() {
        return fromType;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    /**
     * Replaces a null list with the shared immutable Collections.emptyList() and stores it, so
     * callers never get null. In that case callers must not add to the returned list. A list
     * passed to setInviteeUserIds is returned as it was given.
     */
    public List<String> getInviteeUserIds() {
        if (inviteeUserIds == null) {
            inviteeUserIds = Collections.emptyList();
        }
        return inviteeUserIds;
    }

    public LargeScreenBean getLargeScreen() {
        return largeScreen;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public int getMode() {
        return mode;
    }

    public int getPrivacy() {
        return privacy;
    }

    /**
     * The room id comes from the field id. providerRoomId, both here and in SdkBean, is a separate
     * value, and this class has no getter for it.
     */
    public String getRoomId() {
        return id;
    }

    public SdkBean getSdk() {
        return sdk;
    }

    public SdkTokenBean getSdkToken() {
        return sdkToken;
    }

    public SmallScreenBean getSmallScreen() {
        return smallScreen;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * Me.get() is read on every call, so the result follows the current user. A null hostUserId is
     * passed to isCurrentMe without a check.
     */
    public boolean isHost() {
        return Me.get().isCurrentMe(hostUserId);
    }

    public boolean isUpgradeRemind() {
        return upgradeRemind;
    }

    private long createTime;
    private String creatorUserId;
    private int fromType;
    private String hostUserId;
    private String id;
    private List<String> inviteeUserIds;
    private LargeScreenBean largeScreen;
    /**
     * maxVideoCount, providerRoomId and providerType have no getters on this class; the SDK
     * provider values are read through getSdk().
     */
    private int maxVideoCount;
    private int meetingType;
    private int mode;
    private int privacy;
    private String providerRoomId;
    private int providerType;
    private SdkBean sdk;
    private SdkTokenBean sdkToken;
    private SmallScreenBean smallScreen;
    private int status;
    private String title;
    private UserInfoBean userInfo;
    private boolean upgradeRemind;

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setHostUserId(String hostUserId) {
        this.hostUserId = hostUserId;
    }

    public void setInviteeUserIds(List<String> inviteeUserIds) {
        this.inviteeUserIds = inviteeUserIds;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSdk(SdkBean sdk) {
        this.sdk = sdk;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpgradeRemind(boolean upgradeRemind) {
        this.upgradeRemind = upgradeRemind;
    }

    /**
     * Wraps a single token string that is read with getValue(); it has no setter.
     */
    public static class SdkTokenBean implements IProguardKeeper, Serializable {

        public String getValue() {
            return value;
        }

        private String value;
    }

    /**
     * Provider settings for the media SDK: an app id, a provider room id and type, and a rate held
     * as a long.
     */
    public static class SdkBean implements IProguardKeeper, Serializable {

        public String getAppId() {
            return appId;
        }

        public String getProviderRoomId() {
            return providerRoomId;
        }

        public int getProviderType() {
            return providerType;
        }

        public long getRate() {
            return rate;
        }

        private String appId;
        private String providerRoomId;
        private int providerType;
        private long rate;
    }

    /**
     * Identifies a user in two forms, uid and userId, and adds a numeric userType.
     */
    public static class UserInfoBean implements IProguardKeeper, Serializable {
        public String getUid() {
            return uid;
        }

        public String getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }

        private String uid;
        private String userId;
        private int userType;
    }

    /**
     * SmallScreenBean and LargeScreenBean have identical height and width fields but are separate
     * types, each held in its own field.
     */
    public static class SmallScreenBean implements IProguardKeeper, Serializable {
        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        private int height;
        private int width;
    }

    public static class LargeScreenBean implements IProguardKeeper, Serializable {
        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        private int height;
        private int width;
    }

}
