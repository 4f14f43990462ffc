/*
 * Member entry type for which the tile shows a volume bar or a mike-off icon.
 */
package com.zennoria.meeting.call.ui.main.audio.data;

import com.zennoria.meeting.call.request.MeetingUserStatusModel;

public class AudioConMikeModel extends AudioItemData {
    public AudioConMikeModel(MeetingUserStatusModel meetingUserStatusModel) {
        super(meetingUserStatusModel);
    }
}
