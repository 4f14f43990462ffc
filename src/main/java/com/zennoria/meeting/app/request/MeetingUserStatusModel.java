/*
 * Tracks one meeting participant: identity, camera and mike state, link (conMike) status and
 * invitation time. The constructor is private, so code creates instances through the static
 * factories. equals and hashCode use only userId, so two entries for the same user collapse into
 * one in a HashSet even when their uid or status differ. An invitation counts as pending for 30
 * seconds after setLocalInvite records its time.
 */
package com.zennoria.meeting.app.request;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.Objects;

public class MeetingUserStatusModel implements IProguardKeeper, Serializable {

    public static final int STATUS_CON_NONE = 0;

    /**
     * 已连接好
     */
    public static final int STATUS_CON_CONNECTED = 4;

    /**
     * 邀请时间超时处理(30秒)
     */
    private static final long INVITING_TIME = 30 * 1000;

    private String id;

    private String uid;

    private String userId;

    private long inviteTime;

    /**
     * 视频开关状态，1 开，0关
     */
    private int cameraStatus = 0;
    /**
     * 音频开关状态，1 开，0关
     */
    private int mikeStatus = 0;

    /**
     * 连麦状态，0 无，4 完成
     */
    private int conMikeStatus;

    private boolean isCon;

    private String name;

    private PersonDetail personDetail;

    /**
     * Sets conMikeStatus directly because there is no setter for it. Pass 4 for a linked user or 0
     * for none.
     */
    public static MeetingUserStatusModel generateLinkedUser(String userId, PersonDetail personDetail, String uid, int cameraStatus, int mikeStatus, int conMikeStatus) {
        final MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.setUserId(userId);
        model.setPersonDetail(personDetail);
        model.setUid(uid);
        model.setCameraStatus(cameraStatus);
        model.setMikeStatus(mikeStatus);
        model.conMikeStatus = conMikeStatus;

        return model;
    }

    /**
     * Works like generateLinkedUser for the signed-in user taken from Me; uid is left null.
     */
    public static MeetingUserStatusModel generateLocalLinkedUser(int cameraStatus, int mikeStatus, int conMikeStatus) {
        final MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.setPersonDetail(Me.get().getMe());
        model.setUserId(Me.get().getUserId());
        model.setCameraStatus(cameraStatus);
        model.setMikeStatus(mikeStatus);
        model.conMikeStatus = conMikeStatus;

        return model;
    }

    /**
     * Builds a participant without a PersonDetail. Nothing sets name, so getPersonName falls back
     * to userId, and getPersonAvatar returns an empty string.
     */
    public static MeetingUserStatusModel generateNoDetailUser(String userId, String uid, int cameraStatus, int mikeStatus) {
        final MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.setUserId(userId);
        model.setUid(uid);
        model.setCameraStatus(cameraStatus);
        model.setMikeStatus(mikeStatus);

        return model;
    }

    /**
     * Sets only userId. Camera and mike default to 0 (off), and conMikeStatus defaults to 0.
     */
    public static MeetingUserStatusModel generateUser(String userId) {
        final MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.setUserId(userId);

        return model;
    }

    public static MeetingUserStatusModel generateUser(String userId, PersonDetail personDetail) {
        final MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.setPersonDetail(personDetail);
        model.setUserId(userId);

        return model;
    }

    /**
     * Only setLocalInvite sets this to true; nothing in this class resets it.
     */
    private boolean beInvitedByLocal = false;

    private MeetingUserStatusModel() {
    }

    /**
     * 是否已连麦
     */
    public static boolean isConMike(int conMikeStatus) {
        // Only 4 counts as linked; 0 and every other code return false.
        return conMikeStatus == STATUS_CON_CONNECTED;
    }

    /**
     * 是否为有效连麦数据
     */
    public static boolean isValidConMikeStatus(int conMikeStatus) {
        // Accepts exactly 0 and 4 and rejects any other code, for example 2.
        return conMikeStatus == STATUS_CON_CONNECTED
                || conMikeStatus == STATUS_CON_NONE;
    }

    /**
     * Compares userId only; TextUtils.equals treats two null ids as equal. Using getClass()
     * instead of instanceof keeps subclasses unequal to this class.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final MeetingUserStatusModel model = (MeetingUserStatusModel) obj;

        return TextUtils.equals(userId, model.getUserId());
    }


    public String getId() {
        return id;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    /**
     * Returns an empty string, not null, when no PersonDetail is attached. If a detail is attached
     * but its photoUrl is null, null is returned.
     */
    public String getPersonAvatar() {
        if (personDetail != null) {
            return personDetail.photoUrl;
        }

        return "";
    }

    /**
     * Falls back in this order: the PersonDetail name (even when that name is null), then name,
     * then userId.
     */
    public String getPersonName() {
        if (personDetail != null) {
            return personDetail.name;
        }

        return name != null ? name : userId;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Hashes userId alone, so the hash stays consistent with equals; Objects.hash accepts a null
     * userId.
     */
    @Override
    public int hashCode() {
        return Objects.hash(userId);
    }

    public boolean isBeInvitedByLocal() {
        return beInvitedByLocal;
    }

    public boolean isHadAudio() {
        return mikeStatus == 1;
    }

    public boolean isHadVideo() {
        return cameraStatus == 1;
    }

    /**
     * 是否正在邀请
     */
    public boolean isInviting() {
        // The invite is pending while fewer than 30000 ms have passed since inviteTime. When
        // inviteTime is still 0 the difference is the full epoch time, so a user who was never
        // invited reads as not inviting. For an invite at t=100000, a check at t=129999 returns
        // true and a check at t=130000 returns false.
        return System.currentTimeMillis() - inviteTime < INVITING_TIME;
    }

    /**
     * 是否连接
     */
    public boolean isLinked() {
        // Delegates to isConMike, so only conMikeStatus 4 means linked.
        return isConMike(conMikeStatus);
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    /**
     * Marks the invite as made locally and starts the 30-second window at the given time. The time
     * must come from the same clock isInviting uses, System.currentTimeMillis().
     */
    public void setLocalInvite(long currentTime) {
        beInvitedByLocal = true;
        inviteTime = currentTime;
    }

    public void setMikeStatus(int mikeStatus) {
        this.mikeStatus = mikeStatus;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "MeetingUserStatusModel{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", userId='" + userId + '\'' +
                ", inviteTime=" + inviteTime +
                ", cameraStatus=" + cameraStatus +
                ", mikeStatus=" + mikeStatus +
                ", conMikeStatus=" + conMikeStatus +
                ", isCon=" + isCon +
                ", name='" + name + '\'' +
                ", personDetail=" + personDetail +
                ", beInvitedByLocal=" + beInvitedByLocal +
                '}';
    }
}
