/*
 * Holds one meeting signalling command decoded by Gson from a JSON object. Fields missing from the
 * payload keep Java defaults: null, 0 or false. MeetingEventHandler.parseCmd reads the common
 * meeting, user and timestamp fields, plus whichever field group fits the command. The getters
 * only read values, except getActions, which replaces a missing list.
 */
package com.zennoria.meeting.call.control;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.util.Collections;
import java.util.List;

/**
 * Gson's default naming reads each JSON key into the field of the same name, so renaming a field
 * stops it being filled; fileBizId is the exception, pinned to the bizId key.
 */
public class MeetingCmdBean implements IProguardKeeper {
    //操作原因
    public static final int REASON_NORMAL = 1; //正常
    /**
     * The handler does not check these reason codes; it forwards getReason() to onHostChanged
     * unchanged.
     */
    public static final int REASON_QUIT = 2; //退出
    public static final int REASON_ERROR = 3; //异常

    //动作类型
    public static final int ACTION_MIKE = 1; //麦克
    /**
     * The mute handler tests the actions list for these codes, e.g. [1, 2] mutes both mike and
     * camera, and [2] mutes only the camera.
     */
    public static final int ACTION_CAMERA = 2; //摄像头

    //通用
    private String event;
    private String meetingId;
    private String userId;
    /**
     * Ordering key for the handler's de-duplication; a payload without it decodes as 0.
     */
    private long timestamp;

    //连麦状态改变
    private String uid;
    private int cameraStatus;
    private int mikeStatus;
    private int conMikeStatus;

    //查看文件
    @SerializedName("bizId")
    private String fileBizId;
    private int index;

    //屏幕分享
    private String shareScreenUserId;
    private String shareScreenUid;

    //文件分享
    private String shareFileUserId;

    //主屏显示
    private String mainUserId;
    private String mainUid;
    private int mainCameraStatus;

    //移除成员
    private String hostId;
    private String targetId;

    //会议信息配置
    private int privacy;
    private int forward;
    private String title;

    //总人数
    private int total;
    private int type;

    //转移主持人
    private String newHostId;
    private int reason;

    //全体操作
    private boolean all;

    /**
     * ACTION_* codes sent with the mute command; this stays null when the key is absent, until
     * getActions() is first called.
     */
    private List<Integer> actions;
    //文件转换结果
    private String msg;
    private boolean success;

    //状态
    private Integer action;
    private int status;
    private int mode;
    /**
     * The handler treats 1 as on, and any other value, including a missing one, as off.
     */
    private int subtitleSwitch;
    private int displayConnect;
    //创建人
    private String creator;

    /**
     * The field is boxed, so an absent action stays null; this maps it to 0, so callers unboxing
     * the result do not hit a null.
     */
    public Integer getAction() {
        if (action == null) {
            return 0;
        }
        return action;
    }

    /**
     * Stores an empty list in place of a missing array, so the mute handler's contains() checks
     * simply return false; Collections.emptyList() rejects add and remove.
     */
    public List<Integer> getActions() {
        if (actions == null) {
            actions = Collections.emptyList();
        }
        return actions;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public int getConMikeStatus() {
        return conMikeStatus;
    }

    public String getCreator() {
        return creator;
    }

    public int getDisplayConnect() {
        return displayConnect;
    }

    public String getEvent() {
        return event;
    }

    public String getFileBizId() {
        return fileBizId;
    }

    public int getForward() {
        return forward;
    }

    public String getHostId() {
        return hostId;
    }

    public int getIndex() {
        return index;
    }

    public int getMainCameraStatus() {
        return mainCameraStatus;
    }

    public String getMainUid() {
        return mainUid;
    }

    public String getMainUserId() {
        return mainUserId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public int getMikeStatus() {
        return mikeStatus;
    }

    public int getMode() {
        return mode;
    }

    public String getMsg() {
        return msg;
    }

    public String getNewHostId() {
        return newHostId;
    }

    public int getPrivacy() {
        return privacy;
    }

    public int getReason() {
        return reason;
    }

    public String getShareFileUserId() {
        return shareFileUserId;
    }

    public String getShareScreenUid() {
        return shareScreenUid;
    }

    public String getShareScreenUserId() {
        return shareScreenUserId;
    }

    public int getStatus() {
        return status;
    }

    public int getSubtitleSwitch() {
        return subtitleSwitch;
    }

    public String getTargetId() {
        return targetId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAll() {
        return all;
    }

    public boolean isSuccess() {
        return success;
    }
}
