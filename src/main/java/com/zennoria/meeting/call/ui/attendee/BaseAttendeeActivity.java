/*
 * Abstract attendee screen built on ChildMeetingActivity with an AttendeeViewModel. It exposes
 * that view model's action view model and social adapter through the provider and factory
 * interfaces it implements. initContent hands both of them to the social observer and the action
 * helper. The lifecycle hooks post false to ShareControl.postAttendeeView once the activity is
 * created, and true once it is destroyed.
 */
package com.zennoria.meeting.call.ui.attendee;

import android.os.Bundle;

import androidx.annotation.ColorRes;

import com.zennoria.meeting.call.R;
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionHelper;
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionViewModel;
import com.zennoria.meeting.call.ui.child.ChildMeetingActivity;
import com.zennoria.meeting.call.ui.share.event.ShareControl;
import com.zennoria.meeting.call.ui.social.SocialLiveDataObserver;
import com.zennoria.meeting.call.ui.social.SocialViewModelAdapter;

public abstract class BaseAttendeeActivity extends ChildMeetingActivity<AttendeeViewModel>
    implements AttendeeActionViewModel.ViewModelProvider2,
    SocialViewModelAdapter.AdapterFactory {


    @Override
    public AttendeeActionViewModel getViewModel() {
        // Reads through the activity's AttendeeViewModel instead of holding a field, so every call
        // asks that view model again.
        AttendeeViewModel viewModel = getMeetingViewModel();
        return viewModel.getViewModel();
    }

    @Override
    public SocialViewModelAdapter create() {
        AttendeeViewModel viewModel = getMeetingViewModel();
        return viewModel.create();
    }

    @Override
    public void initContent() {
        // Calls create() on the view model directly rather than through this class's create(), and
        // passes this activity alongside the result.
        SocialLiveDataObserver.INSTANCE.observeViewModel(this, getMeetingViewModel().create());
        AttendeeActionHelper.INSTANCE.bindViewModel(this, getMeetingViewModel().getViewModel());
    }

    @Override
    public Class<AttendeeViewModel> getViewModelClass() {
        return AttendeeViewModel.class;
    }

    @Override
    @ColorRes
    public int getBackgroundColorRes() {
        return R.color.meeting_dialog_content_bg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareControl.INSTANCE.postAttendeeView(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareControl.INSTANCE.postAttendeeView(true);
    }
}
