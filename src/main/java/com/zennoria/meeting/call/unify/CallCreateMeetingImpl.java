/*
 * Shared creation flow for meetings whose type each subclass returns from getMeetingType. doCreate
 * removes the current user from the invitees and enforces exactly one other participant for audio
 * communication. It then shows a loading dialog and sends the create request. The response
 * callback opens MeetingActivity with the returned model, refreshes the banner on a create error,
 * and dismisses the dialog when the request finishes.
 */
package com.zennoria.meeting.call.unify;

import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;
import com.galvonex.meeting.common.session.BannerManager;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.call.request.MeetingResponseCallback;
import com.zennoria.meeting.call.ui.MeetingActivity;

import java.util.List;

public abstract class CallCreateMeetingImpl extends AbsCreateMeetingImpl {

    @Override
    public boolean shouldPassGroupId() {
        return true;
    }

    @Override
    protected boolean shouldCreateDirectly(Uri uri) {
        // A missing or empty "auto" parameter, or the value "1", means create directly; any other
        // value returns false.
        String stript = uri.getQueryParameter("auto");
        return TextUtils.isEmpty(stript) || TextUtils.equals(stript, "1");
    }

    protected abstract int getMeetingType();


    @Override
    protected void doCreate(final List<String> userIds, final String groupId, final boolean showCallKitUnify, int origin, final CreateListener listener) {
        // The list is changed in place, so the caller's list loses the current user too, and this
        // same list is later stored on the model as the invitees.
        userIds.remove(Me.get().userId);
        if(MeetingCtoModel.isAudioCommunication(getMeetingType())) {
            // Zero or several remaining participants show a toast and return before the dialog or
            // request, without calling the listener.
            if (userIds.size() != 1) {
                ToastUtils2.showToast(getActivity(), MeetingResources.MeetingStrings.meeting_toast_error_audio_communication_count);
                return;
            }
        }
        // Shown before the request; the callback's onFinish dismisses it.
        LoadingDialogHelper.getInstance().show(getActivity(),null,true,false);
        // only live meetings are linked to the group
        String finalGroupId = getMeetingType()==MeetingCtoModel.MEETING_TYPE_LIVE?getGroupId():null;
        MeetingRequestApi.createMeeting(getMeetingType(), userIds, showCallKitUnify,
                finalGroupId,
                new MeetingResponseCallback(true,getActivity()) {
                    @Override
                    public void onMeetingReady(MeetingCtoModel pair) {
                        // Invitees and the possibly null group id are attached to the server's
                        // model before MeetingActivity receives it.
                        pair.setInviteeUserIds(userIds);
                        pair.setRelateGroupId(finalGroupId);
                        MeetingActivity.startMeeting(CallCreateMeetingImpl.this.getActivity(),true,pair);
                    }

                    @Override
                    public boolean onCreateError() {
                        // The banner is refreshed before the base error handling decides the
                        // return value.
                        BannerManager.getInstance().refresh();
                        return super.onCreateError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingDialogHelper.getInstance().dismiss();
                    }
                });
    }

}
