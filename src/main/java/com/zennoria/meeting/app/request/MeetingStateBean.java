/*
 * State of a meeting session: status, index and total, the number of open mikes, the host, and who
 * is sharing a screen or a file. fileBizId is read from the JSON name bizId. The class has an
 * implicit no-arg constructor, so the -1 initializer of mikeCount holds unless the data supplies a
 * value.
 */
package com.zennoria.meeting.app.request;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

public class MeetingStateBean implements IProguardKeeper {

    private int meetingStatus;

    private int index;

    private int total;

    /**
     * 麦克风打开人数，默认-1
     */
    private int mikeCount = -1;

    /**
     * 共享的文件id
     */
    @SerializedName("bizId")
    private String fileBizId;

    /**
     * 主持人id
     */
    private String hostId;

    /**
     * 共享屏幕id
     */
    private String shareScreenUid;

    /**
     * 共享屏幕的userId
     */
    private String shareScreenUserId;

    /**
     * 共享文件的userId
     */
    private String shareFileUserId;

    public String getFileBizId() {
        return fileBizId;
    }

    public String getHostId() {
        return hostId;
    }

    public int getIndex() {
        return index;
    }

    public int getMeetingStatus() {
        return meetingStatus;
    }

    /**
     * Returns -1 when no count was supplied, so callers can tell an unknown count from 0 open
     * mikes.
     */
    public int getMikeCount() {
        return mikeCount;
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

    public int getTotal() {
        return total;
    }

    /**
     * Follows the same rule as the heartbeat model: any meetingStatus other than 1 returns true,
     * so an unset status of 0 reads as ended.
     */
    public boolean isEnd() {
        return meetingStatus != 1;
    }
}
