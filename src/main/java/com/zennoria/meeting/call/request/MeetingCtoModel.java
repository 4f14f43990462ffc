/*
 * Full meeting model built on InnerMeetingCtoModel. It adds the invitee list, the related group,
 * the subtitle switch and the local request time. Static helpers classify a raw meetingType int
 * and map it to a string resource, and the instance methods apply them to this meeting's own type.
 * Host and creator checks compare stored ids with the signed-in user from Me. requestTime,
 * together with the inherited duration and createTime, gives a local estimate of the start time
 * and the clock offset from the server.
 */
package com.zennoria.meeting.call.request;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.request.IProguardKeeper;
import com.zennoria.meeting.call.MeetingResources.MeetingStrings;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MeetingCtoModel extends InnerMeetingCtoModel implements IProguardKeeper, Serializable {
    public static final int PROVIDER_TYPE_AGORA = 1;
    public static final int MODE_AUTO = 0;
    public static final int MODE_HOST = 1;
    public static final int MEETING_TYPE_VIDEO = 1;
    public static final int MEETING_TYPE_LIVE = 2;
    public static final int MEETING_TYPE_AUDIO = 3;
    public static final int MEETING_TYPE_PHONE = 4;


    /**
     * True only for type 1 (video) and type 2 (live); audio and phone return false.
     */
    public static boolean containVideo(int meetingType) {
        return meetingType == MEETING_TYPE_LIVE || meetingType == MEETING_TYPE_VIDEO;
    }

    /**
     * 判断会议类型对应的名称
     *
     * @param meetingType meetingType 1：视频会议，2：直播，3：音频会议，4：电话会议
     */
    public static int getMeetingTypeResId(int meetingType) {
        // Any value outside 1 to 4, such as 0 or 5, falls through to meeting_title_unknown instead
        // of failing.
        switch (meetingType) {
            case MEETING_TYPE_VIDEO:
                return MeetingStrings.meeting_title_video;
            case MEETING_TYPE_LIVE:
                return MeetingStrings.meeting_title_live;
            case MEETING_TYPE_AUDIO:
                return MeetingStrings.meeting_title_audio;
            case MEETING_TYPE_PHONE:
                return MeetingStrings.meeting_title_phone;
            default:
                return MeetingStrings.meeting_title_unknown;
        }
    }

    public static boolean isAudioCommunication(int meetingType) {
        return meetingType == MEETING_TYPE_PHONE;
    }

    public static boolean isLiveMeeting(int meetingType) {
        return meetingType == MEETING_TYPE_LIVE;
    }

    /**
     * Accepts exactly the four type constants. getMeetingTypeResId still returns a resource for
     * values this rejects.
     */
    public static boolean isSupportType(int meetingType) {
        return meetingType == MEETING_TYPE_VIDEO || meetingType == MEETING_TYPE_LIVE || meetingType == MEETING_TYPE_AUDIO || meetingType == MEETING_TYPE_PHONE;
    }

    // 请求服务器时间的时间，若未请求，则默认为手机时间，单位毫秒
    private long requestTime = System.currentTimeMillis();
    private List<String> inviteeUserIds;
    private String relateGroupId;
    private boolean subtitleSwitch;

    /**
     * True for live and audio meetings; video and phone meetings return false.
     */
    public boolean containApplyBiz() {
        return isLiveMeeting() || isAudioMeeting();
    }

    public List<String> getInviteeUserIds() {
        // A missing list is replaced by the shared immutable empty list, so this never returns
        // null, but calling add on that list throws UnsupportedOperationException.
        if (inviteeUserIds == null) {
            inviteeUserIds = Collections.emptyList();
        }
        return inviteeUserIds;
    }

    public long getLocalCreateTime() {
        // Example: requestTime 100000 and duration 40000 give a local start of 60000 ms.
        return requestTime - getDuration();
    }

    public String getMeetingName() {
        return ResourceUtils.getString(getMeetingTypeResId(getMeetingType()));
    }

    public int getMeetingTypeResId() {
        return getMeetingTypeResId(getMeetingType());
    }

    public String getRelateGroupId() {
        return relateGroupId;
    }

    public String getRoomId() {
        return getId();
    }

    /**
     * 与服务器的时间差
     */
    public long getTimeDelay() {
        // Continuing the example, a server createTime of 58000 gives 60000 - 58000 = 2000 ms. A
        // negative result means the local estimate is earlier than the server's time.
        return getLocalCreateTime() - getCreateTime();
    }

    public String getTitle() {
        // Never returns null, so callers can use the title without a null check.
        if (title == null) {
            return "";
        }
        return title;
    }

    /**
     * Only an audio meeting with the shorthand switch on has a summary; a live meeting with the
     * switch on returns false.
     */
    public boolean haveSummary() {
        return isAudioMeeting() && isShortHandSwitch();
    }

    public boolean isAudioMeeting() {
        return getMeetingType() == MEETING_TYPE_AUDIO;
    }

    public boolean isContainVideo() {
        return containVideo(getMeetingType());
    }

    public boolean isCreator() {
        // The answer depends on who is signed in, because creatorUserId is compared with the
        // current user through Me.
        return Me.get().isCurrentMe(getCreatorUserId());
    }

    public boolean isHost() {
        return Me.get().isCurrentMe(getHostUserId());
    }

    public boolean isHost(String userId) {
        // TextUtils.equals treats two nulls as equal, so when no host id is stored, isHost(null)
        // returns true.
        return TextUtils.equals(getHostUserId(), userId);
    }

    public boolean isHostMode() {
        return getMode() == MODE_HOST;
    }

    public boolean isLiveMeeting() {
        return getMeetingType() == MEETING_TYPE_LIVE;
    }

    public boolean isMyHostMode() {
        // Both conditions must hold: host mode is on and the signed-in user is the host.
        return isHostMode() && isHost();
    }

    public boolean isPhoneMeeting() {
        return getMeetingType() == MEETING_TYPE_PHONE;
    }

    public boolean isSubtitleSwitch() {
        return subtitleSwitch;
    }

    public boolean isVideoMeeting() {
        return getMeetingType() == MEETING_TYPE_VIDEO;
    }

    public void setInviteeUserIds(List<String> inviteeUserIds) {
        this.inviteeUserIds = inviteeUserIds;
    }

    public void setRelateGroupId(String relateGroupId) {
        this.relateGroupId = relateGroupId;
    }

    /**
     * Without this call requestTime stays at this device's time when the object was built, and
     * getLocalCreateTime and getTimeDelay are based on that value.
     */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setSubtitleSwitch(boolean subtitleSwitch) {
        this.subtitleSwitch = subtitleSwitch;
    }

    public void setTitle(String title) {
        // A null argument is ignored and the previous title is kept, so this method cannot clear
        // the title.
        if (title == null) {
            return;
        }
        this.title = title;
    }

}
