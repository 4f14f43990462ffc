/*
 * Shows a RoomModel as a single meeting banner, taking the room id, creator name and id, and unit
 * resource from the model. Joining uses JoinCallMeetingImpl with the room's type through the
 * constructor without the invitation flag. The type code chooses the banner icon.
 */
package com.zennoria.meeting.call.unify;

import com.galvonex.meeting.common.banner.SingleMeetingBanner;
import com.galvonex.meeting.common.join.IJoinMeeting;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.RoomModel;

public class RoomBannerItem extends SingleMeetingBanner {

    private RoomModel roomModel;

    public RoomBannerItem(RoomModel model) {
        this.roomModel = model;
    }

    @Override
    public String getRoomId() {
        return roomModel.getId();
    }

    @Override
    protected String getCreatorName() {
        return roomModel.getCreatorName();
    }

    @Override
    protected String getCreatorId() {
        return roomModel.getCreatorUserId();
    }

    @Override
    protected int getUnitRes() {
        // The unit resource is derived from the meeting type on each call rather than stored.
        return MeetingCtoModel.getMeetingTypeResId(roomModel.getMeetingType());
    }

    @Override
    protected IJoinMeeting getJoinMeeting() {
        return new JoinCallMeetingImpl(roomModel.getMeetingType());
    }
    @Override
    public int getIcon() {
        // Codes 1, 3 and 2 pick the video, audio and live drawables; any other code falls back to
        // the video drawable.
        int type = roomModel.getMeetingType();
        int icon;
        switch (type) {
            case 1:
                icon = MeetingResources.DrawableRes.vector_drawable_meeting_video_message_tip;
                break;
            case 3:
                icon = MeetingResources.DrawableRes.vector_drawable_meeting_audio_message_tip;
                break;
            case 2:
                icon = MeetingResources.DrawableRes.vector_drawable_meeting_live_message_tip;
                break;
            default:
                icon = MeetingResources.DrawableRes.vector_drawable_meeting_video_message_tip;
                break;
        }
        return icon;
    }
}
