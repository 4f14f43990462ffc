/*
 * Bottom sheet that lets the user start an audio, live or video meeting for a group. newInstance
 * stores the group and user id in plain fields. onCreateDialog inflates the sheet, builds the
 * option list from the factory's enabled flags and grabs the sheet behaviour, which onStart then
 * expands. Tapping an option picks a creator by type, passes it the group and user, and closes the
 * sheet.
 */
package com.zennoria.meeting.call;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dornemex.eas.eclite.model.Group;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.meeting.common.create.MeetingCreator;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.call.MeetingResources.ColorRes;
import com.zennoria.meeting.call.MeetingResources.DimenRes;
import com.zennoria.meeting.call.MeetingResources.IdRes;
import com.zennoria.meeting.call.MeetingResources.LayoutRes;
import com.zennoria.meeting.call.MeetingResources.MeetingStrings;
import com.zennoria.meeting.call.unify.CallCreateMeetingImpl;
import com.zennoria.meeting.call.unify.VideoCreateMeetingImpl;

import java.util.ArrayList;
import java.util.List;

public class CallDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "CallDialogFragment";
    private BottomSheetBehavior bottomSheetBehavior;
    private View dialogView;

    /**
     * Runs only after a creator is chosen and uses the group and userId set by newInstance;
     * dismissAllowingStateLoss closes the sheet without throwing if state was already saved.
     */
    private void launchCall(MeetingCreator creator) {
        creator.createFromGroup(getActivity(), group, userId);
        dismissAllowingStateLoss();
    }

    private Group group;
    private String userId;

    /**
     * The fields are set directly rather than through arguments, so they are lost if the fragment
     * is recreated.
     */
    public static CallDialogFragment newInstance(Group group, String userId) {
        CallDialogFragment fragment = new CallDialogFragment();
        fragment.group = group;
        fragment.userId = userId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet rebuilt by the system has no group to call, so it closes instead of offering calls.
        if (savedInstanceState != null && group == null) {
            dismissAllowingStateLoss();
        }
    }

    private void initView() {
        // Options appear in the fixed order audio, live, video, each only when the factory enables
        // it; with all three off, the list is empty and only cancel remains.
        final List<MeetingCallBean> items = new ArrayList<>();
        if (MeetingCallFactory.INSTANCE.isAudioMeetingEnabled()) {
            items.add(new MeetingCallBean(MeetingStrings.meeting_title_audio, MeetingCallBean.Type.AUDIO));
        }
        if (MeetingCallFactory.INSTANCE.isLiveMeetingEnabled()) {
            items.add(new MeetingCallBean(MeetingStrings.meeting_title_live, MeetingCallBean.Type.LIVE));
        }
        if (MeetingCallFactory.INSTANCE.isVideoMeetingEnabled()) {
            items.add(new MeetingCallBean(MeetingStrings.meeting_title_video, MeetingCallBean.Type.VIDEO));
        }
        MeetingCallAdapter adapter = new MeetingCallAdapter(getActivity(), items);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                CallCreateMeetingImpl creator;
                // The position indexes the same list that was handed to the adapter, so it maps to
                // the bean that was clicked.
                switch (items.get(position).getType()) {
                    case AUDIO:
                        creator = MeetingCallFactory.INSTANCE.createUnifyVoiceMeeting();
                        break;
                    case LIVE:
                        creator = MeetingCallFactory.INSTANCE.createUnifyLiveMeeting();
                        break;
                    case VIDEO:
                        creator = new VideoCreateMeetingImpl();
                        break;
                    // Other Type values never enter this list; if one did, the click would do
                    // nothing and the sheet would stay open.
                    default:
                        return;
                }
                launchCall(creator);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        RecyclerView recyclerView = dialogView.findViewById(IdRes.meeting_dialog_call_rv);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(ColorRes.meeting_divider)
                .sizeResId(DimenRes.meeting_dp_divider)
                .build());
        recyclerView.setAdapter(adapter);

        ViewClickBinder.bindClickById(dialogView, IdRes.meeting_dialog_call_cancel, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialogView = View.inflate(getContext(), LayoutRes.meeting_dialog_call, null);
        bottomSheetDialog.setContentView(dialogView);
        // initView needs dialogView to be set, and the parent read next exists only after
        // setContentView, so these steps must keep this order.
        initView();
        final View parentView = (View) dialogView.getParent();
        bottomSheetBehavior = BottomSheetBehavior.from(parentView);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Clearing the container's background when the sheet shows lets the inflated
                // layout's own background show through.
                parentView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        return bottomSheetDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // bottomSheetBehavior is set in onCreateDialog, which runs before onStart; expanding it
        // keeps the sheet from opening at its peek height.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
