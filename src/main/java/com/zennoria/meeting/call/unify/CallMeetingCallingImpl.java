/*
 * Handles an incoming call invitation for a room whose meeting type comes from a RoomStatusModel.
 * The type and its unit resource are fixed at construction. For audio communication, the title,
 * reject text, reject action and auto-close differ from the base class; other types defer to it.
 * Accepting the call joins through JoinCallMeetingImpl with the same type.
 */
package com.zennoria.meeting.call.unify;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.common.call.AbsMeetingCallingImpl;
import com.galvonex.meeting.common.join.IJoinMeeting;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.helper.CallRoomStatusChecker;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.call.request.RoomStatusModel;

public class CallMeetingCallingImpl extends AbsMeetingCallingImpl {

    private int unitRes, meetingType;

    public CallMeetingCallingImpl(PersonDetail personDetail, String yzjRoomId, RoomStatusModel model) {
        super(personDetail, yzjRoomId);
        // The model must be non-null here; both fields are derived from its meeting type once and
        // never change.
        this.unitRes = MeetingCtoModel.getMeetingTypeResId(model.getMeetingType());
        this.meetingType = model.getMeetingType();
    }

    private boolean isAudioCommunication() {
        return MeetingCtoModel.isAudioCommunication(meetingType);
    }

    @Override
    protected int getUnitRes() {
        return unitRes;
    }

    public int getMeetingType() {
        return meetingType;
    }

    @Override
    public int getRejectTextResId() {
        return isAudioCommunication() ? MeetingResources.MeetingStrings.meeting_phone_reject : super.getRejectTextResId();
    }

    @Override
    public String getTitle() {
        return isAudioCommunication() ? ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_phone_invite_call) : super.getTitle();
    }

    @Override
    public boolean reject(FragmentActivity activity) {
        if (isAudioCommunication()) {
            // The room id is recorded on CallRoomStatusChecker before the reject request is sent.
            CallRoomStatusChecker.INSTANCE.setRoomId(getYzjRoomId());
            MeetingRequestApi.rejectMeeting(getYzjRoomId(),
                    new ShareFileErrorCallback(true));
            // Returns true at once, without waiting for the reject request to answer.
            return true;
        } else {
            return super.reject(activity);
        }
    }

    @Override
    public boolean autoClose() {
        if (isAudioCommunication()) {
            // Audio communication invitations never close on their own; other types use the base
            // rule.
            return false;
        }
        return super.autoClose();
    }

    @Override
    protected IJoinMeeting getJoinMeeting() {
        // Passes true as inviteMeeting, marking the join as coming from this invitation.
        return new JoinCallMeetingImpl(true,meetingType);
    }
}
