package com.galvonex.robot.request.bean;

import android.text.TextUtils;

import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.Serializable;

/**
 * A group robot as the server and the robot cache hold it.
 */
public class RobotCtoModel implements Serializable {
    public String groupId;
    public String robotId;
    public String robotName;
    public String robotImg;
    public String robotDesc;
    public String previewUrl;
    public long createTime;
    public long lastUpdateTime;
    public int type;
    public int isAdd;
    /** 1 while the robot is enabled, 0 when it is disabled. */
    public int status;
    public String fullWebhook;
    public String createUserId;
    /** Non-zero once the robot has been removed. */
    public int softDel;
    /** The template the robot was made from; 0 is the custom template. */
    public int bizType;
    /** 1 when the robot answers mentions. */
    public int reply;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRobotId() {
        return robotId;
    }

    public String getRobotName() {
        return robotName;
    }

    public String getRobotImg() {
        return robotImg;
    }

    public String getRobotDesc() {
        return robotDesc;
    }

    public int getBizType() {
        return bizType;
    }

    public boolean isEnable() {
        return status == 1;
    }

    public boolean isCustomTemplate() {
        return bizType == 0;
    }

    /**
     * A robot image is either a full URL or a file id, which is turned into its download URL.
     */
    public static String formatRealImgUrl(String robotImg) {
        if (TextUtils.isEmpty(robotImg) || robotImg.startsWith("http://") || robotImg.startsWith("https://")) {
            return robotImg;
        }
        return YzjRemoteUrlAssembler.getDownloadUrl(robotImg, YzjRemoteUrlAssembler.DownloadType.ORIGINAL, "xuntong");
    }
}
