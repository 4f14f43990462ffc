/*
 * Holds the meeting description that meeting models share: timing, creator and host ids, type and
 * mode, streaming and third-party sdk data, screen sizes and status. The class is abstract and
 * almost everything is read-only, because the only setters are for hostUserId and mode. title has
 * package access and no getter here, so MeetingCtoModel reads and writes it directly. The nested
 * beans group the sdk, token, user and screen-size data, and they are Serializable like the outer
 * class so that a serialized model carries them along.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public abstract class InnerMeetingCtoModel implements IProguardKeeper, Serializable {
    /**
     * MeetingCtoModel.getTimeDelay subtracts this server value from the locally estimated start
     * time.
     */
    private long createTime;// 会议开始时间
    private String creatorUserId;// 创建者id
    /**
     * MeetingCtoModel subtracts this from requestTime, which is in milliseconds, so the value is
     * treated as milliseconds already elapsed.
     */
    private long duration;// 会议持续时长
    private String hostUserId;
    private String id;// 会议id
    private LargeScreenBean largeScreen;// 视频会议流的大屏尺寸
    private int meetingType;// 1视频会议 2直播 3音频会议 4电话会议
    private int mode;// 会议模式 0自由会议 1主持人模式
    private int privacy;// 隐私
    private String pushUrl;// 视频流推流地址
    private SdkBean sdk;// 第三方会议sdk
    private SdkTokenBean sdkToken;// 第三方认证对象
    private String shortHandInfoUrl;// 会议速记地址
    private boolean shortHandSwitch;// 会议速记
    private SmallScreenBean smallScreen;// 视频会议流的小屏尺寸
    private int status;// 会议状态
    /**
     * This field is package-private, unlike the others, because MeetingCtoModel's getTitle and
     * setTitle use it directly: reads turn null into an empty string and null writes are ignored.
     */
    String title; // 创建者添加的title
    private UserInfoBean userInfo;
    private boolean upgradeRemind;// sdk升级提醒，true提醒、false不提醒

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public long getDuration() {
        return duration;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public String getId() {
        return id;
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

    public String getPushUrl() {
        return pushUrl;
    }

    public SdkBean getSdk() {
        return sdk;
    }

    public SdkTokenBean getSdkToken() {
        return sdkToken;
    }

    public String getShortHandInfoUrl() {
        return shortHandInfoUrl;
    }

    public SmallScreenBean getSmallScreen() {
        return smallScreen;
    }

    public int getStatus() {
        return status;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public boolean isShortHandSwitch() {
        return shortHandSwitch;
    }

    public boolean isUpgradeRemind() {
        return upgradeRemind;
    }

    /**
     * This is one of only two mutable fields. MeetingCtoModel.isHost and isMyHostMode compare
     * against this value, so changing it changes who counts as host.
     */
    public void setHostUserId(String hostUserId) {
        this.hostUserId = hostUserId;
    }

    /**
     * isHostMode checks for the value 1 only, so 0 or any other value counts as not host mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public static class SdkTokenBean implements IProguardKeeper, Serializable {
        private String value;

        public String getValue() {
            return value;
        }
    }

    public static class SdkBean implements IProguardKeeper, Serializable {
        private String appId;
        private String providerRoomId;
        private int providerType;// 1声网
        private long rate;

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
    }

    public static class UserInfoBean implements IProguardKeeper, Serializable {
        private String uid;
        private String userId;
        private int userType;

        public String getUid() {
            return uid;
        }

        public String getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }
    }

    public static class SmallScreenBean implements IProguardKeeper, Serializable {
        private int height;
        private int width;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class LargeScreenBean implements IProguardKeeper, Serializable {
        private int height;
        private int width;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

}
