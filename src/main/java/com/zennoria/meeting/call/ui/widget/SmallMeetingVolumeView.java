package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.main.VolumeMap;

/**
 * A user's microphone: crossed out when the microphone is off, otherwise its level (0 to 100)
 * follows how loud the user speaks.
 */
public class SmallMeetingVolumeView extends AppCompatImageView {

    public SmallMeetingVolumeView(Context context) {
        super(context);
    }

    public SmallMeetingVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallMeetingVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the user's microphone state and current volume.
     */
    public void setData(MeetingUserStatusModel model, boolean payload, VolumeMap volumeMap) {
        if (model.isHadAudio()) {
            setImageResource(MeetingResources.DrawableRes.meeting_small_volume);
            updateVolume(model, payload, volumeMap);
        } else {
            setImageResource(MeetingResources.DrawableRes.meeting_small_mike_off);
        }
    }

    /**
     * Only the volume; nothing changes while the microphone is off.
     */
    public void updateVolume(MeetingUserStatusModel model, boolean payload, VolumeMap volumeMap) {
        if (model.isHadAudio()) {
            setImageLevel(volumeMap == null ? 0 : volumeMap.getVolume(model.getUid()));
        }
    }
}
