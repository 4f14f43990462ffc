/*
 * Checks a meeting response before handing it to subclasses. dispatchModel first lets the parent
 * callback see the result. It shows a toast when the model or its sdk is null. It calls
 * handleModel only when both the provider type and the meeting type are supported. Otherwise it
 * shows a single-button dialog saying the meeting cannot be created or joined. isSilent routes
 * error codes 40402, 40900 and 6000010 through two overridable hooks that default to false, so
 * subclasses can claim those errors for themselves.
 */
package com.zennoria.meeting.call.request;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.sdk.basis.manager.VideoViewManager;

/**
 * 会议请求的回调
 */
public abstract class MeetingCtoCallback extends ErrorToastCallback {
    private boolean isCreating;
    private FragmentActivity activity;

    public MeetingCtoCallback(boolean isCreating, FragmentActivity activity) {
        this.isCreating = isCreating;
        this.activity = activity;
    }

    /**
     * 会议类型与VideoProvider均支持时回调
     *
     * @param model meetingcto
     */
    public abstract void handleModel(MeetingCtoModel model);

    /**
     * 会议不存在或被占用的错误，子类可选择自行处理
     */
    @Override
    public boolean isSilent(NetworkException e) {
        // Example: if a subclass overrides shouldHandleNotFound to return true, a 40402 error
        // returns true whatever the parent decides; with the default false, the parent's answer
        // stands.
        if (e.getErrorCode() == 40402) {
            return shouldHandleNotFound() || super.isSilent(e);
        } else if (e.getErrorCode() == 40900 ||
                e.getErrorCode() == 6000010) {
            return shouldHandleConflict() || super.isSilent(e);
        }
        return super.isSilent(e);
    }

    /**
     * 是否自行处理被占用错误
     */
    public boolean shouldHandleConflict() {
        return false;
    }

    /**
     * 是否自行处理会议不存在错误
     */
    public boolean shouldHandleNotFound() {
        return false;
    }

    protected final void dispatchModel(MeetingCtoModel model) {
        // The parent sees the result before any checks, including when it is null.
        super.onSuccess(model);
        if (model == null) {
            ToastUtils2.showToast(AppContextHolder.getApplication(), "MeetingCtoModel is null");
        } else if (model.getSdk() == null) {
            ToastUtils2.showToast(AppContextHolder.getApplication(), "MeetingCtoModel sdk is null");
        } else if (VideoViewManager.getInstance().isProviderSupported(model.getSdk().getProviderType()) && MeetingCtoModel.isSupportType(model.getMeetingType())) {
            // Stamped with the current time in milliseconds just before handleModel runs, so the
            // subclass receives a model that carries its dispatch time.
            model.setRequestTime(System.currentTimeMillis());
            handleModel(model);
        } else if (activity != null && !activity.isFinishing()) {
            // The first placeholder is the create or join wording, chosen by isCreating from the
            // constructor; the second is the meeting type's own string.
            String title = ResourceUtils.getFormattedStrings(MeetingResources.string.meeting_format_no_support_with, new int[]{isCreating ? MeetingResources.string.meeting_format_create : MeetingResources.string.meeting_format_join, model.getMeetingTypeResId()});
            MeetingDialogFragment.Builder confirmBuilder = new MeetingDialogFragment.Builder().setTitle(title).setProcessType(MeetingDialogFragment.ProcessType.SINGLE);
            confirmBuilder.create().show(this.activity.getSupportFragmentManager(), MeetingDialogFragment.TAG);
        }
    }

    @Override
    protected void onSuccess(Object o) {
        // The cast expects a MeetingCtoModel or null; a null result still reaches dispatchModel
        // and ends in the null toast.
        dispatchModel((MeetingCtoModel) o);
    }
}
