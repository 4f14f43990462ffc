/*
 * Base for an incoming meeting call shown on the calling screen, holding the caller's PersonDetail
 * and room id. Caller fields fall back to an empty string when the person or the field is null.
 * The title is built from a subclass unit resource, and joining goes through the subclass's
 * IJoinMeeting with the caller's name. Reject returns false and autoClose returns true. So
 * MeetingCallingViewModel closes the screen at once on reject, and otherwise after its countdown.
 */
package com.galvonex.meeting.common.call;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.common.MeetingResources;
import com.galvonex.meeting.common.join.IJoinMeeting;

public abstract class AbsMeetingCallingImpl implements IMeetingCalling {

    private PersonDetail personDetail;
    private String yzjRoomId;

    public AbsMeetingCallingImpl(PersonDetail personDetail, String yzjRoomId) {
        this.personDetail = personDetail;
        this.yzjRoomId = yzjRoomId;
    }

    @Override
    public String getYzjRoomId() {
        return yzjRoomId;
    }

    @Override
    public String getTitle() {
        return ResourceUtils.getFormattedString(MeetingResources.String.meeting_calling_format_from, new Object[]{ResourceUtils.getString2(getUnitRes())});
    }

    @Override
    public String getAvatar() {
        // A null personDetail and a null field both give an empty string; the same rule holds for
        // name and department.
        return personDetail != null && personDetail.photoUrl != null ?
                personDetail.photoUrl :
                "";
    }

    @Override
    public String getName() {
        return personDetail != null && personDetail.name != null ?
                personDetail.name :
                "";
    }

    @Override
    public String getDepartment() {
        return personDetail != null && personDetail.department != null ?
                personDetail.department :
                "";
    }

    @Override
    public final void join(FragmentActivity activity) {
        // 普通的话就是参加会议即可
        getJoinMeeting().join(activity, getYzjRoomId(), IJoinMeeting.FromType.CALLING, getName());
    }

    /**
     * False tells MeetingCallingViewModel.reject to finish at once, instead of showing the
     * phone-ended toast and waiting 1.5 s.
     */
    @Override
    public boolean reject(FragmentActivity activity) {
        return false;
    }

    protected abstract int getUnitRes();

    protected abstract IJoinMeeting getJoinMeeting();

    @Override
    public int getForeBackground() {
        return MeetingResources.Color.fcu1_70;
    }

    @Override
    public int getNameColor() {
        return MeetingResources.Color.fc6;
    }

    @Override
    public int getRejectTextResId() {
        return MeetingResources.String.meeting_calling_ignore;
    }

    @Override
    public int getTitleColor() {
        return MeetingResources.Color.fcu5;
    }

    @Override
    public int getControlTextColor() {
        return MeetingResources.Color.fc6;
    }

    @Override
    public boolean autoClose() {
        return true;
    }
}
