/*
 * Bottom sheet that switches the meeting between auto and host mode. Both options are preselected
 * from MeetingViewModel.isHostMode. Each choice writes the mode only when it differs from the
 * current one, and every action, cancel included, closes the sheet.
 */
package com.zennoria.meeting.call.ui.main.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.main.MeetingBottomSheetDialogFragment;
import com.zennoria.meeting.call.ui.widget.ModeLayout;

public class ModeDialogFragment extends MeetingBottomSheetDialogFragment {
    public static final String TAG = "ModeDialogFragment";
    private MeetingViewModel viewModel;

    public static ModeDialogFragment newInstance() {
        return new ModeDialogFragment();
    }

    @Override
    @StyleRes
    public int getTheme() {
        return MeetingResources.MeetingStyles.MeetingFcu1NavigationDialogStyle;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(MeetingResources.LayoutRes.meeting_dialog_mode, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The mode is read once here, so the selection is not refreshed if the mode changes while
        // the sheet is open.
        viewModel = MeetingViewModel.obtain(getActivity());
        ModeLayout modeAuto = view.findViewById(MeetingResources.IdRes.meeting_dialog_mode_auto);
        ModeLayout modeHost = view.findViewById(MeetingResources.IdRes.meeting_dialog_mode_host);
        // Exactly one option appears selected, since the two flags are opposites of the same
        // value.
        modeAuto.setSelected(!viewModel.isHostMode());
        modeHost.setSelected(viewModel.isHostMode());
        ViewClickBinder.bindThrottledClick(modeAuto.getIconView(), new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // The check skips the setHostMode call when the mode would not change.
                if (viewModel.isHostMode()) {
                    viewModel.setHostMode(false);
                }
                // dismissAllowingStateLoss closes the sheet even after the activity has saved its
                // state, a case in which dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        ViewClickBinder.bindThrottledClick(modeHost.getIconView(), new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                if (!viewModel.isHostMode()) {
                    viewModel.setHostMode(true);
                }
                dismissAllowingStateLoss();
            }
        });
        ViewClickBinder.bindClickById(view, MeetingResources.IdRes.meeting_dialog_mode_cancel, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });
    }
}
