/*
 * Adapts a voice group and its creator's details to the meeting-list item contract, always
 * reporting a live meeting with the audio icon. Title, room id, participant count and server
 * duration come straight from the group, which must not be null. Creator name and avatar fall back
 * to empty strings, and each join request gets a new AudioJoinMeeting(true).
 */
package com.galvonex.meeting.audio.unify;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.audio.AudioResIds;
import com.galvonex.meeting.audio.request.model.XVoiceGroup;
import com.galvonex.meeting.common.join.IJoinMeeting;
import com.galvonex.meeting.common.list.AbsMeetingItem;

public class AudioMeetingItem extends AbsMeetingItem {

    public AudioMeetingItem(XVoiceGroup xVoiceGroup, PersonDetail personDetail) {
        this.xVoiceGroup = xVoiceGroup;
        this.personDetail = personDetail;
    }

    private XVoiceGroup xVoiceGroup;

    private PersonDetail personDetail;

    @Override
    public boolean isMeeting() {
        return true;
    }

    @Override
    public int getIcon() {
        return AudioResIds.IconRes.meeting_room_tip_audio;
    }

    @Override
    public String getTitle() {
        return xVoiceGroup.title;
    }

    @Override
    public String getRoomId() {
        return xVoiceGroup.channelId;
    }

    @Override
    public String getCreatorName() {
        // A missing person or a null field yields "" rather than null, here and in getAvatar.
        return personDetail == null || personDetail.name == null ? "" : personDetail.name;
    }

    @Override
    public String getAvatar() {
        return personDetail == null || personDetail.photoUrl == null ? "" : personDetail.photoUrl;
    }

    @Override
    public int getTextColor() {
        return AudioResIds.ColorRes2.fc13;
    }

    @Override
    public int getNum() {
        return xVoiceGroup.userCnt;
    }

    @Override
    public IJoinMeeting getJoinMeetingImpl() {
        return new AudioJoinMeeting(true);
    }

    @Override
    public long getServerDuration() {
        return xVoiceGroup.duration;
    }
}
