/*
 * Base for the attendee list pages: it inflates a shared layout holding a RecyclerView, an action
 * TextView and two invite buttons, and in onViewCreated fills the protected recyclerView and
 * actionView fields that subclasses use after calling super.onViewCreated. Host status decides
 * which controls show. Both invite buttons lead to one handler, which asks the meeting controller
 * to open the invite flow and then closes the enclosing attendee dialog.
 */
package com.zennoria.meeting.app.ui.member;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingHelper;
import com.zennoria.meeting.app.ui.MeetingViewModel;

public abstract class AbsAttendeeFragment extends Fragment {

    /**
     * Package-private and set in onViewCreated before any click is bound, so dismissParentDialog
     * can rely on it being assigned.
     */
    MeetingViewModel viewModel;

    /**
     * Filled in onViewCreated; a subclass must call super.onViewCreated before setting its
     * adapter, or this is still null.
     */
    protected RecyclerView recyclerView;

    protected TextView actionView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_fra_attendee, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = MeetingViewModel.get(getActivity());
        recyclerView = view.findViewById(R.id.meeting_fra_attendee_rv);
        // The divider is inset by meeting_dp_66 on the left and meeting_dp_0 on the right.
        HorizontalDividerItemDecoration hd = new HorizontalDividerItemDecoration
                .Builder(getActivity())
                .marginResId(R.dimen.meeting_dp_66, R.dimen.meeting_dp_0)
                .colorResId(R.color.meeting_normal_divider)
                .sizeResId(R.dimen.meeting_dp_divider)
                .build();
        recyclerView.addItemDecoration(hd);
        actionView = view.findViewById(R.id.meeting_fra_attendee_action);
        TextView invite = view.findViewById(R.id.meeting_fra_attendee_invite);
        TextView inviteSingle = view.findViewById(R.id.meeting_fra_attendee_invite_single);
        // Hosts see the action view and the invite button; other users see only the single invite
        // button. In each branch exactly one invite view is visible and given a click action.
        if (MeetingHelper.getInstance().isHost()) {
            actionView.setVisibility(View.VISIBLE);
            invite.setVisibility(View.VISIBLE);
            inviteSingle.setVisibility(View.GONE);
            ViewClickBinder.bindThrottledClick(invite, new ViewClickBinder.ClickAction() {
                @Override
                public void onClick() {
                    dismissParentDialog();
                }
            });
        } else {
            actionView.setVisibility(View.GONE);
            invite.setVisibility(View.GONE);
            inviteSingle.setVisibility(View.VISIBLE);
            ViewClickBinder.bindThrottledClick(inviteSingle, new ViewClickBinder.ClickAction() {
                @Override
                public void onClick() {
                    dismissParentDialog();
                }
            });
        }
    }

    /**
     * Opens the invite flow first, then dismisses the parent only when it is a
     * MeetingAttendeeDialogFragment; dismissAllowingStateLoss does not throw if the parent's state
     * has already been saved.
     */
    private void dismissParentDialog() {
        viewModel.getMeetingController().openInvite();
        if (getParentFragment() != null && getParentFragment() instanceof MeetingAttendeeDialogFragment) {
            ((MeetingAttendeeDialogFragment) getParentFragment()).dismissAllowingStateLoss();
        }
    }
}
