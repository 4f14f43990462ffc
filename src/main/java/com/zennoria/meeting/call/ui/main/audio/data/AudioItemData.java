/*
 * Shared base for member entries, each wrapping one status model. Equality compares only the
 * wrapped models, so entries of different subtypes that wrap equal models count as equal.
 */
package com.zennoria.meeting.call.ui.main.audio.data;

import com.zennoria.meeting.call.request.MeetingUserStatusModel;

public abstract class AudioItemData implements AudioData {
    private MeetingUserStatusModel meetingUserStatusModel;

    /**
     * Package-private, so entries are created only through subclasses in this package.
     */
    AudioItemData(MeetingUserStatusModel meetingUserStatusModel) {
        this.meetingUserStatusModel = meetingUserStatusModel;
    }

    @Override
    public MeetingUserStatusModel getMeetingUserStatusModel() {
        return meetingUserStatusModel;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AudioData)) {
            return false;
        }

        AudioData itemModel = (AudioData) obj;
        return this.meetingUserStatusModel.equals(itemModel.getMeetingUserStatusModel());
    }
}
