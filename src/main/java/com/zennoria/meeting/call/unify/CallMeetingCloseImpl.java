/*
 * Session object for the current call room, keyed by the room id CallHelper holds when it is
 * constructed. Setting the finish callback dismisses the float ball and destroys the CallHelper
 * call. Binding an activity reopens MeetingActivity in resume mode.
 */
package com.zennoria.meeting.call.unify;

import android.app.Activity;

import com.galvonex.meeting.common.session2.AbstractMeetingSession;
import com.zennoria.meeting.call.floatball.FloatBallManager;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.ui.MeetingActivity;

public class CallMeetingCloseImpl extends AbstractMeetingSession {

    public CallMeetingCloseImpl(){
        super(CallHelper.getInstance().getRoomId());
    }

    @Override
    public void setFinishCallback(FinishCallback finishCallback) {
        // The teardown happens before the base class stores the callback, and the dismiss flag is
        // set before destroy runs.
        FloatBallManager.getInstance().dismiss();
        CallHelper.getInstance().setDismissFlag(true).destroy();
        super.setFinishCallback(finishCallback);
    }

    @Override
    public void bindActivity(Activity activity) {
        MeetingActivity.startResumeMeeting(activity);
    }
}
