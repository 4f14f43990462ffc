package com.zennoria.meeting.call.request;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.networksdk.exception.NetworkException;

/**
 * Answer to a create or join request: onMeetingReady gets a meeting this app can run. On failure
 * onCreateError or onJoinError runs first; returning true there keeps the error toast silent.
 */
public abstract class MeetingResponseCallback extends MeetingCtoCallback {
    private final boolean creating;

    public MeetingResponseCallback(boolean isCreating, FragmentActivity activity) {
        super(isCreating, activity);
        this.creating = isCreating;
    }

    public abstract void onMeetingReady(MeetingCtoModel model);

    @Override
    public void handleModel(MeetingCtoModel model) {
        onMeetingReady(model);
    }

    public boolean onCreateError() {
        return false;
    }

    public boolean onJoinError() {
        return false;
    }

    @Override
    public boolean isSilent(NetworkException e) {
        boolean handled = creating ? onCreateError() : onJoinError();
        return handled || super.isSilent(e);
    }
}
