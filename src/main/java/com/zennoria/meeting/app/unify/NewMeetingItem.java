/*
 * Presents a RoomModel as a meeting list entry. Title, duration, member count, creator avatar and
 * name, and room id are read from the model on each call. Icon and text color come from fixed
 * resources, isMeeting is always true, and each getJoinMeetingImpl call returns a new
 * NewJoinMeeting(true).
 */
package com.zennoria.meeting.app.unify;

import com.galvonex.meeting.common.join.IJoinMeeting;
import com.galvonex.meeting.common.list.AbsMeetingItem;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.RoomModel;

/**
 * 新会议
 */
public class NewMeetingItem extends AbsMeetingItem {

    /**
     * Every getter dereferences this, so the constructor must receive a non-null model.
     */
    private RoomModel roomModel;

    public NewMeetingItem(RoomModel model) {
        roomModel = model;
    }

    @Override
    public int getIcon() {
        return R.drawable.meeting_new_message_tip;
    }

    @Override
    public int getTextColor() {
        return R.color.fc13;
    }

    @Override
    public String getTitle() {
        return roomModel.getTitle();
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
    public String getAvatar() {
        return roomModel.getCreatorAvatar();
    }

    @Override
    public String getCreatorName() {
        return roomModel.getCreatorName();
    }

    @Override
    public IJoinMeeting getJoinMeetingImpl() {
        return new NewJoinMeeting(true);
    }

    @Override
    public boolean isMeeting() {
        return true;
    }

    @Override
    public String getRoomId() {
        return roomModel.getId();
    }
}
