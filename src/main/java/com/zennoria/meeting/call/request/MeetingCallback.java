/*
 * Handles a successful meeting-state response: it casts the result to MeetingStateBean, lets the
 * parent callback run, calls the onStateHandled hook, then passes any non-null bean to CallHelper.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.zennoria.meeting.call.helper.CallHelper;

public class MeetingCallback extends ErrorToastCallback {
    @Override
    public void onSuccess(final Object meetingBean) {
        handleState((MeetingStateBean) meetingBean);
    }

    protected final void handleState(MeetingStateBean bean) {
        super.onSuccess(bean);
        onStateHandled();
        if (bean != null) {
            CallHelper.getInstance().handleMeetingState(bean, false);
        }
    }

    public void onStateHandled() {
    }
}
