/*
 * Shows a bottom sheet of moderator actions for one attendee, using that attendee's status model
 * and the activity's MeetingViewModel. onViewCreated builds a list of only the actions that apply
 * (camera, mike, file share, screen share) and always appends the remove action. A row tap maps
 * the row's Type to a control or share call on the view model, then dismisses the sheet. The
 * status model must be set before the view is created, or the sheet closes at once.
 */
package com.zennoria.meeting.app.ui.action;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.util.StringResUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 与会人员操作
 */
public class AttendeeActionDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "AttendeeActionDialogFragment";


    /**
     * The model is held only in a field, not in the arguments Bundle, so a fragment recreated by
     * the system after process death has a null statusModel and onViewCreated dismisses it.
     */
    public static AttendeeActionDialogFragment newInstance(MeetingUserStatusModel statusModel) {
        Bundle args = new Bundle();
        AttendeeActionDialogFragment fragment = new AttendeeActionDialogFragment();
        fragment.setArguments(args);
        fragment.setStatusModel(statusModel);
        return fragment;
    }

    /**
     * Looked up from the hosting activity in onViewCreated; it is null until then, so nothing may
     * use it before the view exists.
     */
    private MeetingViewModel meetingViewModel;

    /**
     * The attendee every action targets: its user id goes to each control call, and its name goes
     * into the remove confirmation.
     */
    private MeetingUserStatusModel statusModel;


    public void setStatusModel(MeetingUserStatusModel statusModel) {
        this.statusModel = statusModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.meeting_dialog_action, container, false);
        // The inflated view has no parent until the dialog attaches it, so the parent is read in a
        // posted runnable. The parent then gets a fully transparent background so the layout's own
        // background shows through.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) rootView.getParent();
                parent.setBackgroundColor(0x00000000);
            }
        });


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment shown without a model cannot build any rows. Dismissing with state loss
        // avoids an exception if state has already been saved.
        if (statusModel == null) {
            dismissAllowingStateLoss();
            return;
        }
        meetingViewModel = MeetingViewModel.get(getActivity());
        ViewClickBinder.bindClickById(view, R.id.meeting_dialog_action_cancel, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.meeting_dialog_action_rv);
        // Rows are added in a fixed order: camera, mike, file, screen, then remove. The click
        // handler indexes this same list by adapter position, so positions line up only while the
        // adapter shows exactly these rows.
        List<AttendeeActionModel> actions = new ArrayList<>();


        if (statusModel.isHadVideo()) {
            actions.add(new AttendeeActionModel(R.string.meeting_action_close_camera, R.color.fc6, AttendeeActionModel.Type.CAMERA));
        }

        if (statusModel.isHadAudio()) {
            actions.add(new AttendeeActionModel(R.string.meeting_action_close_mike, R.color.fc6, AttendeeActionModel.Type.MIKE));
        }

        // The file and screen rows appear only when the share model reports this attendee's user
        // id as the current sharer.
        if (meetingViewModel.getShareModel().isSharingFile(statusModel.getUserId())) {
            actions.add(new AttendeeActionModel(R.string.meeting_action_close_file, R.color.fc6, AttendeeActionModel.Type.CLOSE_FILE));
        }

        if (meetingViewModel.getShareModel().isSharingScreen(statusModel.getUserId())) {
            actions.add(new AttendeeActionModel(R.string.meeting_action_close_screen, R.color.fc6, AttendeeActionModel.Type.CLOSE_SCREEN));
        }

        // Remove is always offered and always comes last. It uses the fc4 color, while every other
        // row uses fc6.
        actions.add(new AttendeeActionModel(R.string.meeting_action_remove, R.color.fc4, AttendeeActionModel.Type.REMOVE));

        AttendeeActionAdapter adapter = new AttendeeActionAdapter(getActivity(), actions);
        RecyclerView.ItemDecoration divider = new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.meeting_normal_divider)
                .sizeResId(R.dimen.meeting_dp_divider)
                .build();
        recyclerView.addItemDecoration(divider);
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                // Each case breaks out to the dismiss call below, so the sheet closes after any
                // row tap.
                switch (actions.get(position).getType()) {
                    case CANCEL:

                        break;
                    case CAMERA:
                        meetingViewModel.getControlModel().closeCamera(statusModel.getUserId());
                        break;
                    case MIKE:
                        meetingViewModel.getControlModel().closeMike(statusModel.getUserId());
                        break;
                    case REMOVE:
                        // Removal needs a second confirmation. A dialog titled with the attendee's
                        // name is shown on this sheet's fragment manager, and only its right
                        // button calls removeUser. The dialog is shown before this sheet dismisses
                        // itself.
                        MeetingDialogFragment.Builder builder = new MeetingDialogFragment.Builder();
                        builder.setTitle(StringResUtils.getString(R.string.meeting_action_remove_second, statusModel.getPersonName()))
                                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                                    @Override
                                    public void onClick(MeetingDialogFragment fragment) {
                                        meetingViewModel.getControlModel().removeUser(statusModel.getUserId(), statusModel.getPersonName());
                                    }
                                }).create().show(getFragmentManager(), MeetingDialogFragment.TAG);
                        break;
                    case QUIT:

                        break;
                    case DESTROY:

                        break;
                    case CLOSE_FILE:
                        // closeFile and closeScreen take no user id. Their rows exist only while
                        // this attendee is the sharer.
                        meetingViewModel.getShareModel().closeFile();
                        break;
                    case CLOSE_SCREEN:
                        meetingViewModel.getShareModel().closeScreen();
                        break;
                }
                dismissAllowingStateLoss();

            }
        });
        recyclerView.setAdapter(adapter);
    }
}
