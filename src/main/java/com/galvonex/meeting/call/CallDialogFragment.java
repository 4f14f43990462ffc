/*
 * A bottom sheet listing the kinds of meeting that can be started for a group and user id passed
 * as arguments. newInstance stores both values, and onCreateDialog inflates the layout, calls
 * initView to read them back and build the list, then attaches the sheet behaviour that onStart
 * expands. Tapping a row picks a matching creator, starts the meeting and dismisses the sheet.
 */
package com.galvonex.meeting.call;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dornemex.eas.eclite.model.Group;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.meeting.audio.unify.AudioCreateMeetingImpl;
import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;
import com.galvonex.meeting.common.create.ICreateMeeting;
import com.galvonex.meeting.live.unify.LiveCreateMeetingImpl;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.unify.UnifyMeetingHelper;
import com.zennoria.meeting.app.unify.VideoNewCreateMeetingImpl;

import java.util.ArrayList;
import java.util.List;

public class CallDialogFragment extends BottomSheetDialogFragment {

    public static final String TAG = CallDialogFragment.class.getSimpleName();

    private BottomSheetBehavior bottomSheetBehavior;

    private Group group;
    private String userId;

    /**
     * This uses the host activity, so it must run while the fragment is attached. The state-loss
     * dismiss avoids an exception when the activity has already saved its state.
     */
    private void startMeeting(ICreateMeeting starter) {
        starter.createMeeting(getActivity(), group, userId);
        dismissAllowingStateLoss();
    }

    public static CallDialogFragment newInstance(Group group, String userId) {
        Bundle bundle = new Bundle();
        // The keys GROUP and PERSON must match the ones initView reads back.
        bundle.putSerializable("GROUP", group);
        bundle.putString("PERSON", userId);
        CallDialogFragment dialogFragment = new CallDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Inflated in onCreateDialog before initView runs, because initView finds its views inside it.
     */
    private View rootView;

    private void initView() {
        // The arguments are present only when the fragment was built through newInstance.
        group = (Group) getArguments().getSerializable("GROUP");
        userId = getArguments().getString("PERSON");

        final List<MeetingCallBean> meetingCalls = new ArrayList<>();

        meetingCalls.add(new MeetingCallBean(R.string.meeting_audio, MeetingCallBean.Type.AUDIO));
        meetingCalls.add(new MeetingCallBean(R.string.meeting_live, MeetingCallBean.Type.LIVE));
        // Audio and live rows always appear, and the new video row is added only when the unified
        // meeting config is enabled. With the config disabled, the list has two rows at positions
        // 0 and 1.
        if (UnifyMeetingHelper.getInstance().getConfig().isEnable()) {
            meetingCalls.add(new MeetingCallBean(R.string.meeting_video_new, MeetingCallBean.Type.VIDEO_NEW));
        }

        MeetingCallAdapter adapter = new MeetingCallAdapter(getActivity(), meetingCalls);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                AbsCreateMeetingImpl creator;
                // position indexes meetingCalls, the same list handed to the adapter, so row order
                // maps directly to type. An unmatched type returns without starting a meeting or
                // dismissing.
                switch (meetingCalls.get(position).getType()) {
                    case AUDIO:
                        creator = new AudioCreateMeetingImpl();
                        break;
                    case LIVE:
                        creator = new LiveCreateMeetingImpl();
                        break;
                    case VIDEO:
                        creator = new com.galvonex.meeting.video.create.VideoCreateMeetingImpl();
                        break;
                    case VIDEO_NEW:
                        creator = new VideoNewCreateMeetingImpl();
                        break;
                    default:
                        return;
                }
                startMeeting(creator);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                return false;
            }
        });
        RecyclerView rv = rootView.findViewById(R.id.meeting_dialog_call_rv);
        rv.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .colorResId(R.color.meeting_divider)
                        .sizeResId(R.dimen.meeting_dp_divider).build());
        rv.setAdapter(adapter);
        ViewClickBinder.bindClickById(rootView, R.id.meeting_dialog_call_cancel, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        rootView = View.inflate(getContext(), R.layout.meeting_dialog_call, null);
        dialog.setContentView(rootView);
        initView();
        // The content view's parent is the sheet container that BottomSheetBehavior is bound to,
        // and it exists only after setContentView.
        final View parent = (View) rootView.getParent();
        bottomSheetBehavior = BottomSheetBehavior.from(parent);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Clearing the container background when the dialog shows lets the layout's own
                // background show through.
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expanding shows the whole list instead of the peek height. bottomSheetBehavior is
        // already set, because onCreateDialog runs before onStart.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


}
