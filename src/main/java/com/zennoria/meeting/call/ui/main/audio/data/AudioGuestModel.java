/*
 * Member entry type whose spinner runs while its local inviting flag is set.
 */
package com.zennoria.meeting.call.ui.main.audio.data;

import com.zennoria.meeting.call.request.MeetingUserStatusModel;

public class AudioGuestModel extends AudioItemData {
    public AudioGuestModel(MeetingUserStatusModel meetingUserStatusModel) {
        super(meetingUserStatusModel);
    }
}
