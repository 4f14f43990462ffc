/*
 * Adapts a RoomModel to the meeting-list item contract. Id, title, creator, avatar, duration and
 * participant count are forwarded straight from the model. The meeting type code picks the icon
 * and text color. Joining creates a JoinCallMeetingImpl with the room's type, flagged as an
 * invitation.
 */
package com.zennoria.meeting.call.unify;

import com.galvonex.meeting.common.join.IJoinMeeting;
import com.galvonex.meeting.common.list.AbsMeetingItem;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.request.RoomModel;

public class NewMeetingItem extends AbsMeetingItem {

    private RoomModel roomModel;

    public NewMeetingItem(RoomModel model) {
        this.roomModel = model;
    }

    @Override
    public String getRoomId() {
        return roomModel.getId();
    }

    @Override
    public String getTitle() {
        return roomModel.getTitle();
    }

    @Override
    public String getCreatorName() {
        return roomModel.getCreatorName();
    }

    @Override
    public boolean isMeeting() {
        // Every item built from a RoomModel reports itself as a meeting.
        return true;
    }

    @Override
    public IJoinMeeting getJoinMeetingImpl() {
        // Passes true as inviteMeeting, unlike RoomBannerItem, which uses the one-argument
        // constructor.
        return new JoinCallMeetingImpl(true,roomModel.getMeetingType());
    }

    @Override
    public String getAvatar() {
        return roomModel.getCreatorAvatar();
    }

    @Override
    public long getServerDuration() {
        return roomModel.getDuration();
    }

    @Override
    public int getNum() {
        return roomModel.getUserCount();
    }

    @Override
    public int getIcon() {
        // Codes 1, 3 and 2 pick the video, audio and live tip icons; any other code falls back to
        // the video icon, as for 1.
        int type = roomModel.getMeetingType();
        int icon;
        switch (type) {
            case 1:
                icon = MeetingResources.MeetingIcons.meeting_room_tip_video;
                break;
            case 3:
                icon = MeetingResources.MeetingIcons.meeting_room_tip_audio;
                break;
            case 2:
                icon = MeetingResources.MeetingIcons.meeting_room_tip_live;
                break;
            default:
                icon = MeetingResources.MeetingIcons.meeting_room_tip_video;
                break;
        }
        return icon;
    }

    @Override
    public int getTextColor() {
        // Code 1 and any unlisted code use meeting_theme, 2 uses fc14 and 3 uses fc13, matching
        // the icon choice in getIcon.
        int meetingType = roomModel.getMeetingType();
        int color;
        switch (meetingType) {
            case 1:
                color = MeetingResources.MeetingColors.meeting_theme;
                break;
            case 2:
                color = MeetingResources.MeetingColors.fc14;
                break;
            case 3:
                color = MeetingResources.MeetingColors.fc13;
                break;
            default:
                color = MeetingResources.MeetingColors.meeting_theme;
        }
        return color;
    }
}
