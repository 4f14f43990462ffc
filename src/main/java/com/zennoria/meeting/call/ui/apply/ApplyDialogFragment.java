/*
 * Shows a modal dialog for a single speaking request, with the requester's avatar and name and
 * buttons to cancel, decline or agree. The model is handed over in newInstance through a plain
 * field, so a dialog that the framework recreates has no model and closes itself. Declining and
 * agreeing call through MeetingViewModel and then dismiss the dialog. Cancel only dismisses it.
 * onStart then gives the window a fixed width from resources and a height that wraps its content.
 */
package com.zennoria.meeting.call.ui.apply;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.KingdeeDialogFragment;

import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.MeetingViewModel;

public class ApplyDialogFragment extends KingdeeDialogFragment {
    public static final String TAG = ApplyDialogFragment.class.getSimpleName();

    public ApplyDialogFragment() {
    }

    /**
     * Set only by newInstance and not saved in arguments or state, so it is lost when the fragment
     * is recreated.
     */
    private MeetingUserStatusModel applyModel;

    /**
     * Build the dialog through this factory: the public no-argument constructor leaves the model
     * null.
     */
    public static ApplyDialogFragment newInstance(MeetingUserStatusModel model) {
        ApplyDialogFragment fragment = new ApplyDialogFragment();
        fragment.applyModel = model;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (applyModel == null) {
            // Rebuilt by the framework without a model: nothing to show, so close it.
            dismissAllowingStateLoss();
            return dialog;
        }
        // The title bar is removed before setContentView runs.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View container = LayoutInflater.from(getActivity()).inflate(MeetingResources.LayoutRes.meeting_dialog_apply, null);
        ImageView avatar = container.findViewById(MeetingResources.IdRes.meeting_dialog_apply_avatar);
        ImageLoaderUtils.displayDefaultPeopleImage(
                getContext(),
                ImageLoaderUtils.appendSpecParam(applyModel.getPersonAvatar(), 180),
                avatar);
        TextView nameTv = container.findViewById(MeetingResources.IdRes.meeting_dialog_apply_name);
        nameTv.setText(getString(MeetingResources.MeetingStrings.meeting_audio_apply_format_name,
                applyModel.getPersonName()));
        // The view model is obtained once, here, and all three button actions share it.
        final MeetingViewModel viewModel = MeetingViewModel.obtain(getActivity());
        ViewClickBinder.bindClickById(container, MeetingResources.IdRes.meeting_dialog_apply_cancel, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });

        ViewClickBinder.bindClickById(container, MeetingResources.IdRes.meeting_dialog_apply_disagree, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                viewModel.getViewModel().declineMikeApply(applyModel);
                dismissAllowingStateLoss();
            }
        });

        ViewClickBinder.bindClickById(container, MeetingResources.IdRes.meeting_dialog_apply_agree, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // The request is handed to the view model first and the dialog is closed
                // afterwards. The StateLoss variant of dismiss lets the dialog close even after
                // the activity has saved its state.
                viewModel.getViewModel().agreeApply(applyModel);
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(container);
        return dialog;
    }

    @Override
    public void onStart() {
        // Sizing is done in onStart, after super.onStart, when the dialog's window is set up. The
        // width is a dimension resource truncated to whole pixels, and the height is WRAP_CONTENT.
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            int width = (int) AppContextHolder.getApplication().getResources()
                    .getDimension(MeetingResources.DimenRes.meeting_apply_dialog_width);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
        }
    }
}
