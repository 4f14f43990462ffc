package com.zennoria.meeting.call.unify;

import android.app.Activity;

import com.galvonex.meeting.common.close.AbsMeetingCloseImpl;
import com.galvonex.meeting.common.close.IMeetingClose;
import com.zennoria.meeting.call.floatball.FloatBallManager;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.ui.MeetingActivity;

/**
 * Closes the meeting held by CallHelper; the room id is read once, at construction.
 */
public class CallMeetingCloseImpl extends AbsMeetingCloseImpl {

    public CallMeetingCloseImpl(){
        super(CallHelper.getInstance().getRoomId());
    }

    @Override
    public void finish(IMeetingClose.FinishCallback finishCallback) {
        // The float ball is dismissed and the helper marked as exiting and destroyed before the
        // base finish runs.
        FloatBallManager.getInstance().dismiss();
        CallHelper.getInstance().setExiting(true).destroy();
        super.finish(finishCallback);
    }

    @Override
    public void resumeMeeting(Activity activity) {
        MeetingActivity.startResume(activity);
    }
}
