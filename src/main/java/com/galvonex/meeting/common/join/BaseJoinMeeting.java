/*
 * Template for joining a room. The final join() records the origin, asks MeetingCreatorFactory to
 * join, and calls the subclass's onJoin from the session's finish callback. finishActivity closes
 * the launching screen only when the instance was built with finishOnJoin true.
 */
package com.galvonex.meeting.common.join;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.meeting.common.R;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.meeting.common.session2.MeetingSession;

public abstract class BaseJoinMeeting implements IJoinMeeting {
    private IJoinMeeting.FromType fromType;
    private boolean finishOnJoin;


    protected BaseJoinMeeting() {
    }

    protected BaseJoinMeeting(boolean finishOnJoin) {
        this.finishOnJoin = finishOnJoin;
    }

    protected abstract void onJoin(FragmentActivity activity, String roomId);

    @Override
    public final void join(FragmentActivity activity, String roomId, IJoinMeeting.FromType fromType, String... args) {
        // Stored on the instance, so getFromType() reports the origin of the latest join call.
        this.fromType = fromType;

        // The first extra argument names the meeting; with args null or empty the meeting_new
        // string is used, e.g. join(a, id, LIST) gets that default.
        String name = args == null || args.length <= 0 ? ResourceUtils.getString2(R.string.meeting_new) : args[0];
        MeetingCreatorFactory.getInstance().joinMeeting(activity, name, roomId, new MeetingSession.FinishCallback() {
            @Override
            public void onFinish() {
                onJoin(activity, roomId);
            }
        });
    }

    protected void finishActivity(Activity activity) {
        if (finishOnJoin && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public IJoinMeeting.FromType getFromType() {
        return fromType;
    }
}
