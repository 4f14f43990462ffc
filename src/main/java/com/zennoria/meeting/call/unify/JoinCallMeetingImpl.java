/*
 * Joins an existing room. onJoin shows a loading dialog and sends the join request. When the
 * meeting is ready, it opens MeetingActivity and finishes the starting activity, unless
 * shouldInterceptJoin says otherwise. Join errors are cleaned up according to where the join came
 * from, and the dialog is dismissed when the request finishes.
 */
package com.zennoria.meeting.call.unify;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.meeting.common.join.BaseJoinMeeting;
import com.galvonex.meeting.common.session.BannerManager;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.meeting.common.join.IJoinMeeting;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.call.request.MeetingResponseCallback;
import com.zennoria.meeting.call.ui.MeetingActivity;

public class JoinCallMeetingImpl extends BaseJoinMeeting {

    private int meetingType;

    public JoinCallMeetingImpl(int meetingType) {
        this.meetingType = meetingType;
    }

    public JoinCallMeetingImpl(boolean inviteMeeting, int meetingType) {
        super(inviteMeeting);
        this.meetingType = meetingType;
    }

    /**
     * Hook for subclasses; returning true stops the join after the server answers, before
     * MeetingActivity starts.
     */
    protected boolean shouldInterceptJoin(MeetingCtoModel model) {
        return false;
    }

    @Override
    protected void onJoin(final FragmentActivity activity, final String roomId) {
        LoadingDialogHelper.getInstance().show(activity,null,true,false);
        MeetingRequestApi.joinMeeting(roomId,
                new MeetingResponseCallback(false, activity) {
                    @Override
                    public void onMeetingReady(MeetingCtoModel pair) {
                        // An intercepted join neither starts the meeting screen nor finishes the
                        // activity.
                        if (JoinCallMeetingImpl.this.shouldInterceptJoin(pair)) return;
                        MeetingActivity.startMeeting(activity,false,pair);
                        JoinCallMeetingImpl.this.finishActivity(activity);
                    }

                    @Override
                    public boolean onJoinError() {
                        // From an incoming call, the pending room is finished with the "_JoinEnd"
                        // tag and the banner is refreshed. From the banner, only the refresh
                        // happens. Other origins get no extra cleanup.
                        if (JoinCallMeetingImpl.this.getFromType() == IJoinMeeting.FromType.CALLING) {
                            MeetingCreatorFactory.getInstance().finishPendingRoom(roomId, "_JoinEnd");
                            BannerManager.getInstance().refresh();
                        } else if (JoinCallMeetingImpl.this.getFromType() == IJoinMeeting.FromType.BANNER) {
                            BannerManager.getInstance().refresh();
                        }
                        // The base handler still decides the returned value after the cleanup.
                        return super.onJoinError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after the base onFinish, so the dialog from onJoin is dismissed on
                        // success and on error alike.
                        LoadingDialogHelper.getInstance().dismiss();
                    }
                });
    }
}
