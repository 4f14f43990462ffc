/*
 * Implements MeetingCallUi purely by forwarding: each getter returns whatever the wrapped delegate
 * returns, so a subclass such as ThreadedForwardingContext gets the whole interface and overrides
 * only what it needs. No value is cached, so every call reaches the delegate again.
 */
package com.zennoria.meeting.call.helper;

import com.galvonex.meeting.common.session.PersonCache;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.ui.MeetingCallUi;
import com.zennoria.meeting.call.ui.MeetingLiveData;
import com.zennoria.meeting.call.ui.apply.ApplyDataHelper;
import com.zennoria.meeting.call.ui.main.live.comment.CommentDataHelper;

public class BaseMeetingPresenter implements MeetingCallUi {

    /**
     * Set once by the constructor and never reassigned. A null delegate is not rejected here and
     * surfaces as a NullPointerException on the first getter call.
     */
    private MeetingCallUi delegate;

    public BaseMeetingPresenter(MeetingCallUi delegate) {
        this.delegate = delegate;
    }

    @Override
    public MeetingLiveData getMeetingPanel() {
        return delegate.getMeetingPanel();
    }

    @Override
    public PersonCache getMeetingBridge() {
        return delegate.getMeetingBridge();
    }

    @Override
    public MeetingUserListManager getHelperState() {
        return delegate.getHelperState();
    }

    @Override
    public ApplyDataHelper getApplyMikeController() {
        return delegate.getApplyMikeController();
    }

    @Override
    public MeetingCtoModel getMeetingModel() {
        return delegate.getMeetingModel();
    }

    @Override
    public LocalDeviceHelper getLocalDeviceHelper() {
        return delegate.getLocalDeviceHelper();
    }

    @Override
    public MeetingCallPresenter2 getDeviceState() {
        return delegate.getDeviceState();
    }

    @Override
    public CommentDataHelper getCommentController() {
        return delegate.getCommentController();
    }

    @Override
    public VideoStatsPoller getPanelState() {
        return delegate.getPanelState();
    }

    @Override
    public String getRoomId() {
        return delegate.getRoomId();
    }
}
