/*
 * Supplies the audio variant of the shared meeting-calling logic: the audio unit string, and a new
 * AudioJoinMeeting(true) each time the base class asks for a join handler.
 */
package com.galvonex.meeting.audio.unify;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.audio.AudioResIds;
import com.galvonex.meeting.common.call.AbsMeetingCallingImpl;
import com.galvonex.meeting.common.join.IJoinMeeting;

public class AudioMeetingCallingImpl extends AbsMeetingCallingImpl {
    public AudioMeetingCallingImpl(PersonDetail admin, String channelId) {
        super(admin, channelId);
    }

    @Override
    protected int getUnitRes() {
        return AudioResIds.StringRes2.meeting_banner_content_single_audio_unit;
    }

    @Override
    protected IJoinMeeting getJoinMeeting() {
        return new AudioJoinMeeting(true);
    }
}
