/*
 * Handles meeting push messages and commands for call meetings. The command "meetingSignalling"
 * and push type 8 are accepted, and the room id is read under "meetingId". Only the "call" event
 * counts as an incoming call; every other event goes to CallHelper.parseCmd. requestRoomInfo
 * fetches the room status and passes it on only for status 1. The RoomStatusModel it hands over is
 * what getMeetingCallingImpl later casts back from its token. getOpenIntent sends
 * audio-communication calls to MeetingActivity's calling screen.
 */
package com.zennoria.meeting.call.unify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.call.IMeetingCalling;
import com.galvonex.meeting.common.push.AbsMeetingPushImpl;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.call.request.RoomStatusModel;
import com.zennoria.meeting.call.ui.MeetingActivity;

import org.json.JSONObject;

public class CallMeetingPushImpl extends AbsMeetingPushImpl {

    private static final String TAG = "CallMeetingPushImpl";

    /**
     * Both wantToTip and isEventSupported compare against this event name.
     */
    private static final String EVENT_CALL = "call";

    @Override
    protected String getYzjRoomIdKey() {
        return "meetingId";
    }

    @Override
    public boolean isSupportCmd(String cmd) {
        return TextUtils.equals(cmd, "meetingSignalling");
    }

    @Override
    public boolean isSupportPush(int pushType) {
        return pushType == 8;
    }

    @Override
    protected boolean wantToTip(String event) {
        return TextUtils.equals(event, CallMeetingPushImpl.EVENT_CALL);
    }

    @Override
    protected boolean isEventSupported(String event, JSONObject jsonObject) {
        if (TextUtils.equals(event, CallMeetingPushImpl.EVENT_CALL)) {
            Logger.f("callMeeting", "Receive call event,jsonString = "
                    + jsonObject.toString());
            return true;
        } else {
            // Non-call events are handed to CallHelper and then reported as unsupported.
            CallHelper.getInstance().parseCmd(event, jsonObject);
        }

        return false;
    }

    @Override
    protected IMeetingCalling getMeetingCallingImpl(PersonDetail personDetail, String roomId) {
        // Yields no calling object; construction happens only in the overload that receives the
        // room info token.
        return null;
    }

    @Override
    protected IMeetingCalling getMeetingCallingImpl(PersonDetail personDetail, String roomId, RoomInfoToken token) {
        // The token must be the RoomStatusModel from requestRoomInfo; any other type makes this
        // cast throw.
        RoomStatusModel model = (RoomStatusModel) token;
        return new CallMeetingCallingImpl(personDetail,roomId,model);
    }

    @Override
    protected void requestRoomInfo(String yzjRoomId, RoomInfoCallback callback) {
        MeetingRequestApi.getRoomStatus(yzjRoomId,
                new ErrorToastCallback<RoomStatusModel>() {
                    @Override
                    protected void onSuccess(RoomStatusModel result) {
                        super.onSuccess(result);
                        // Any status other than 1 leaves the callback uncalled, so no invitation
                        // is built for that room.
                        if (1 == result.getStatus()) {
                            int unitRes = MeetingCtoModel.getMeetingTypeResId(result.getMeetingType());
                            callback.onRoomInfo(result.getCreatorUserId(), unitRes,result);
                        }
                    }
                });
    }

    @Override
    protected Intent getOpenIntent(Context context, IMeetingCalling calling) {
        // Only audio communication gets the calling intent; other types, and callings of other
        // classes, use the base intent.
        if(calling instanceof CallMeetingCallingImpl){
            CallMeetingCallingImpl impl = (CallMeetingCallingImpl) calling;
            if(MeetingCtoModel.isAudioCommunication(impl.getMeetingType())){
                return MeetingActivity.createCallingIntent(context, impl);
            }
        }
        return super.getOpenIntent(context, calling);
    }
}
