/*
 * Any grid entry backed by a member status model; each takes one column.
 */
package com.zennoria.meeting.call.ui.main.audio.data;

import com.zennoria.meeting.call.request.MeetingUserStatusModel;

public interface AudioData extends AudioItemModel {
    MeetingUserStatusModel getMeetingUserStatusModel();
}
