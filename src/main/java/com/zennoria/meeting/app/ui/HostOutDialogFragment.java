/*
 * Shows a bottom sheet of host exit actions. It offers a quit entry only when the meeting reports
 * more than one attendee, and always offers a destroy entry. Tapping an entry opens a
 * MeetingDialogFragment confirmation and then closes the sheet. Confirming quit opens
 * TransferHostDialogFragment, while confirming destroy calls exit on the MeetingViewModel looked
 * up through the host activity and then finishes that activity.
 */
package com.zennoria.meeting.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.common.ui.adapter.recycler.CommonRecyclerAdapter;
import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.action.ActionAdapter;
import com.zennoria.meeting.app.ui.action.AttendeeActionModel;
import com.zennoria.meeting.app.ui.transfer.TransferHostDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：主持操作列表dialog
 */
public class HostOutDialogFragment extends BottomSheetDialogFragment {
    /**
     * MeetingActivity uses this as the fragment manager tag when it shows the sheet.
     */
    public static final String TAG = HostOutDialogFragment.class.getSimpleName();

    /**
     * Takes no parameters, so the argument bundle stays empty.
     */
    public static HostOutDialogFragment newInstance() {

        Bundle args = new Bundle();
        HostOutDialogFragment fragment = new HostOutDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.meeting_dialog_action, container, false);
        // The post defers the work until the view is attached, because getParent() has no parent
        // yet while onCreateView is still running. Making the sheet container transparent leaves
        // only the inflated layout's own drawing visible.
        root.post(new Runnable() {
            @Override
            public void run() {

                ((View) root.getParent()).setBackgroundColor(Color.TRANSPARENT);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MeetingViewModel viewModel = MeetingViewModel.obtain(getActivity());

        // The cancel button only closes the sheet. The state-loss variant avoids an exception when
        // the sheet is dismissed after the host state is saved.
        ViewClickBinder.bindClickById(view, R.id.meeting_dialog_action_cancel, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {

                dismissAllowingStateLoss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.meeting_dialog_action_rv);
        // The order of this list fixes the row positions. The click handler maps a position back
        // through this same list, so the two must stay in step.
        final List<AttendeeActionModel> actionModels = new ArrayList<>();
        // With a single attendee the quit row is left out, so destroy becomes position 0.
        if (viewModel.getMeetingInfo().getAttendeeCount() > 1) {
            actionModels.add(new AttendeeActionModel(R.string.meeting_dialog_quit_title, R.color.fc6, AttendeeActionModel.Type.QUIT));
        }
        actionModels.add(new AttendeeActionModel(R.string.meeting_dialog_destroy_title, R.color.fc6, AttendeeActionModel.Type.DESTROY));
        final ActionAdapter adapter = new ActionAdapter(getActivity(), actionModels);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.meeting_normal_divider)
                .sizeResId(R.dimen.meeting_dp_divider)
                .build());
        adapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                MeetingDialogFragment.Builder fragment;
                switch (actionModels.get(position).getType()) {
                    case QUIT:
                        fragment = new MeetingDialogFragment.Builder().setTitle(R.string.meeting_dialog_quit_title)
                                .setTip(R.string.meeting_dialog_quit_msg)
                                .setRight(R.string.meeting_dialog_quit_ok)
                                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnDialogClickListener() {
                                    @Override
                                    public void onClick(MeetingDialogFragment dialog) {
                                        // This shows the transfer dialog through the confirmation
                                        // dialog's fragment manager, not the sheet's, because the
                                        // sheet is already dismissed by the time the user
                                        // confirms.
                                        TransferHostDialogFragment.newInstance(true).show(dialog.getFragmentManager(), TransferHostDialogFragment.TAG);
                                    }
                                });
                        fragment.create().show(getFragmentManager(), MeetingDialogFragment.TAG);
                        break;
                    case DESTROY:
                        fragment = new MeetingDialogFragment.Builder()
                                .setTitle(R.string.meeting_dialog_destroy_msg)
                                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnDialogClickListener() {
                                    @Override
                                    public void onClick(MeetingDialogFragment dialog) {

                                        //销毁
                                        viewModel.exit();
                                        // The activity finishes only after exit has been requested
                                        // on the view model.
                                        dialog.getActivity().finish();
                                    }
                                });
                        fragment.create().show(getFragmentManager(), MeetingDialogFragment.TAG);
                        break;
                }
                // Runs for either entry right after the confirmation is shown. The sheet closes
                // while the dialog stays open, and the listeners capture viewModel rather than
                // relying on this fragment.
                dismissAllowingStateLoss();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
