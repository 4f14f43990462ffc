/*
 * Member entry type that shows the apply icon; tapping its avatar notifies the action listener.
 */
package com.zennoria.meeting.call.ui.main.audio.data;

import com.zennoria.meeting.call.request.MeetingUserStatusModel;

public class AudioHandUpModel extends AudioItemData {
    public AudioHandUpModel(MeetingUserStatusModel meetingUserStatusModel) {
        super(meetingUserStatusModel);
    }
}
