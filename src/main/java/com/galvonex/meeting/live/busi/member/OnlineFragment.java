/*
 * Shows the members who are currently online, taking the list from MemberManager. Each row's
 * remove action opens a confirmation dialog whose right button asks the shared view model to mute
 * that member. When the view model's forbiddenMember value changes, the row is removed from the
 * adapter and the online count is published again.
 */
package com.galvonex.meeting.live.busi.member;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvenix.android.util.StringResUtils;
import com.galvonex.meeting.common.bean.MeetingMember;
import com.galvonex.meeting.live.R;
import com.galvonex.ui.dialog.MeetingDialogFragment;

/**
 * 描述: 在会人员
 *
 */
public class OnlineFragment extends BaseMemberFragment {
    /**
     * Kept so that the forbidden-member observer can remove rows from the same adapter it created.
     */
    MemberAdapter memberAdapter;

    public static OnlineFragment newInstance() {
        Bundle args = new Bundle();
        OnlineFragment fragment = new OnlineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        memberAdapter = new MemberAdapter(getActivity(), MemberManager.getInstance().getOnlineMembers(), new MemberAdapter.OnRemoveClickListener() {
            @Override
            public void onRemoveClick(int position, final MeetingMember member) {
                new MeetingDialogFragment.Builder().
                        setTitle(StringResUtils.formatString(R.string.meeting_dialog_format_remove, member.getPersonDetail().name)).
                        setTip(R.string.meeting_dialog_remove_tip).
                        setOnRightClickListener(new MeetingDialogFragment.Builder.OnDialogClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment dialog) {
                                // Muting happens only after the user confirms in the dialog. The
                                // row is removed later, by the forbiddenMember observer.
                                viewModel.forbidMember(member);
                            }
                        }).create().show(getChildFragmentManager(), MeetingDialogFragment.TAG);
            }
        });
        // Publishes the starting online count as soon as the adapter exists.
        viewModel.getOnlineCount().setValue(memberAdapter.getItemCount());
        return memberAdapter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getForbiddenMember().observe(this, new Observer<MeetingMember>() {
            @Override
            public void onChanged(@Nullable MeetingMember member) {
                // The count is published again only when removeMember reports true. A member who
                // is not in this list leaves the count unchanged.
                if (memberAdapter.removeMember(member)) {
                    viewModel.getOnlineCount().setValue(memberAdapter.getItemCount());
                }
            }
        });
    }
}
