/*
 * Page listing offline users. Tapping a row invites that user, and the action button invites all
 * of them through the invite controller. Two LiveData streams feed the page. One appends offline
 * users and reports their total to the parent dialog's uncommitted tab. The other swaps in entries
 * whose invite state changed. The initial request goes out last, under the dialog's TAG, after
 * both observers are registered.
 */
package com.zennoria.meeting.app.ui.member;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.UpdateUser;

import java.util.ArrayList;
import java.util.List;

public class OfflineAttendeeFragment extends AbsAttendeeFragment {

    public static OfflineAttendeeFragment newInstance() {
        Bundle args = new Bundle();
        OfflineAttendeeFragment fragment = new OfflineAttendeeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MeetingViewModel meetingViewModel = MeetingViewModel.get(getActivity());
        // The adapter and both observers share this one list. Every change is made to it first and
        // then announced to the adapter through a notify call.
        final List<MeetingUserStatusModel> attendeeList = new ArrayList<>();
        final OfflineAttendeeAdapter adapter = new OfflineAttendeeAdapter(getActivity(), attendeeList);
        adapter.setOnAttendeeClickListener(new OfflineAttendeeAdapter.OnAttendeeClickListener() {
            @Override
            public void onClick(MeetingUserStatusModel user) {
                meetingViewModel.getInviteController().invite(user);
            }
        });
        recyclerView.setAdapter(adapter);
        actionView.setText(R.string.meeting_attendee_invite_all);
        ViewClickBinder.bindThrottledClick(actionView, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                meetingViewModel.getInviteController().inviteAll();
            }
        });

        meetingViewModel.getMeetingLiveData().getOfflineUsersData().observe(this, new Observer<UpdateUser>() {
            @Override
            public void onChanged(UpdateUser updateUser) {
                // Users are appended as they arrive. The tab count comes from
                // updateUser.getTotal(), not from attendeeList.size().
                attendeeList.addAll(updateUser.getUsers());
                adapter.notifyDataSetChanged();
                if (getParentFragment() instanceof MeetingAttendeeDialogFragment) {
                    ((MeetingAttendeeDialogFragment) getParentFragment()).setUncommittedCount(updateUser.getTotal());
                }
            }
        });

        meetingViewModel.getMeetingLiveData().getInviteStateData().observe(this, new Observer<UpdateUser>() {
            @Override
            public void onChanged(UpdateUser updateUser) {
                // Only updates marked as additions are handled. Entries are matched with indexOf,
                // which relies on MeetingUserStatusModel.equals, and users not already in the list
                // are skipped.
                if (updateUser.isAdd()) {
                    for (MeetingUserStatusModel u : updateUser.getUsers()) {
                        Log.d("aaaaaa", "onChanged: " + u.isInviting());
                        int index = attendeeList.indexOf(u);
                        if (index >= 0) {
                            attendeeList.set(index, u);
                            // RecyclerView hands "PAYLOAD_STATE" to the adapter's onBindViewHolder
                            // in its payload list, so the adapter can tell this state change apart
                            // from a full rebind.
                            adapter.notifyItemChanged(index, "PAYLOAD_STATE");
                        }
                    }
                }
            }
        });
        // Sent after both observers are in place and tagged with
        // MeetingAttendeeDialogFragment.TAG, which the dialog passes to cancelAttendeeRequests
        // when its view is destroyed.
        meetingViewModel.getMeetingController().requestOfflineAttendees(MeetingAttendeeDialogFragment.TAG);
    }

}
