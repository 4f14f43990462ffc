/*
 * Page listing users who are in the meeting, backed by the attendees field that the adapter also
 * reads. Online-user updates either rebuild the list (on refresh) or merge new users in. Status
 * updates replace entries that are already listed, and left-user events remove an entry by id.
 * Each add or remove pushes the list size to the parent dialog's joined tab. Hosts can tap another
 * user to open the action dialog, and can open host transfer only when there is more than one
 * attendee. The action button, visible only to hosts, mutes everyone. The initial request is sent
 * last.
 */
package com.zennoria.meeting.app.ui.member;

import com.galvonex.livedata.ThreadMutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dornemex.eas.eclite.model.Me;
import com.melvenix.android.util.StringResUtils;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingHelper;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.UpdateUser;
import com.zennoria.meeting.app.ui.action.AttendeeActionDialogFragment;
import com.zennoria.meeting.app.ui.transfer.TransferHostDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class OnlineAttendeeFragment extends AbsAttendeeFragment {
    /**
     * Held as a field, so it outlives a recreated view of the same fragment instance; each
     * onViewCreated builds a new adapter over this same list.
     */
    private List<MeetingUserStatusModel> attendees = new ArrayList<>();

    public static OnlineAttendeeFragment newInstance() {
        Bundle args = new Bundle();
        OnlineAttendeeFragment fragment = new OnlineAttendeeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MeetingViewModel meetingViewModel = MeetingViewModel.get(getActivity());
        final OnlineAttendeeAdapter adapter = new OnlineAttendeeAdapter(getActivity(), attendees, meetingViewModel.getAttendeeHelper());
        recyclerView.setAdapter(adapter);
        // Without host rights no action listener is set, so this page gives no handler for row or
        // transfer clicks.
        if (MeetingHelper.getInstance().isHost()) {
            adapter.setActionListener(new OnlineAttendeeAdapter.OnlineAttendeeActionListener() {
                @Override
                public void onAttendeeClick(int position, MeetingUserStatusModel model) {
                    // No action dialog opens for a row whose user id Me.get().isCurrentMe accepts.
                    if (!Me.get().isCurrentMe(model.getUserId())) {
                        AttendeeActionDialogFragment.newInstance(model).show(getFragmentManager(), AttendeeActionDialogFragment.TAG);
                    }
                }

                @Override
                public void onTransferHostClick() {
                    // A count of 0 or 1 posts the can-not-transfer toast; a count of 2 or more
                    // opens TransferHostDialogFragment created with false.
                    if (meetingViewModel.getMeetingController().getAttendeeCount() <= 1) {
                        meetingViewModel.getMeetingLiveData().getToastData().setValue(StringResUtils.getString(R.string.meeting_toast_can_not_transfer));
                    } else {
                        TransferHostDialogFragment.newInstance(false).show(getFragmentManager(), TransferHostDialogFragment.TAG);
                    }
                }
            });
        }
        // Bound for every user, but the base class hides actionView for non-hosts, so in practice
        // only hosts reach muteAll.
        actionView.setText(R.string.meeting_mute_all);
        ViewClickBinder.bindThrottledClick(actionView, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                meetingViewModel.getMeetingController().muteAll();
            }
        });

        // Observed with the view lifecycle owner, so this observer is removed when the view is
        // destroyed.
        meetingViewModel.getMeetingLiveData().getOnlineUsersData().observe(getViewLifecycleOwner(), new Observer<UpdateUser>() {
            @Override
            public void onChanged(UpdateUser updateUser) {
                // A refresh replaces the list. Otherwise users are merged, and any already present
                // by equals are skipped. For example, [A, B] plus a non-refresh update of [B, C]
                // gives [A, B, C] and a joined count of 3.
                if (updateUser.isRefresh()) {
                    attendees.clear();
                }
                for (MeetingUserStatusModel user : updateUser.getUsers()) {
                    if (!attendees.contains(user)) {
                        attendees.add(user);
                    }
                }
                adapter.notifyDataSetChanged();
                if (getParentFragment() instanceof MeetingAttendeeDialogFragment) {
                    ((MeetingAttendeeDialogFragment) getParentFragment()).setJoinedCount(attendees.size());
                }
            }
        });

        meetingViewModel.getMeetingLiveData().getUserStatusData().observe(this, new ThreadMutableLiveData.EntityObserver() {
            @Override
            protected void onNonNullChanged(@NonNull Object o) {
                handleUpdate((UpdateUser) o);
            }

            protected void handleUpdate(@NonNull UpdateUser updateUser) {
                for (MeetingUserStatusModel model : updateUser.getUsers()) {
                    // Status updates only replace users already listed; unknown users are ignored,
                    // so this stream never grows the list or changes the joined count.
                    int index = attendees.indexOf(model);
                    if (index >= 0 && index < attendees.size()) {
                        attendees.set(index, model);
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });

        meetingViewModel.getMeetingLiveData().getUserLeftData().observe(this, new ThreadMutableLiveData.EntityObserver() {
            @Override
            protected void onNonNullChanged(@NonNull Object o) {
                handleRemove((String) o);
            }

            protected void handleRemove(@NonNull String userId) {
                // Only the first entry with the matching id is removed. Breaking right after keeps
                // i valid for notifyItemRemoved and stops the loop from skipping the element that
                // shifted into slot i.
                for (int i = 0; i < attendees.size(); i++) {
                    if (TextUtils.equals(userId, attendees.get(i).getUserId())) {
                        attendees.remove(i);
                        adapter.notifyItemRemoved(i);
                        if (getParentFragment() instanceof MeetingAttendeeDialogFragment) {
                            ((MeetingAttendeeDialogFragment) getParentFragment()).setJoinedCount(attendees.size());
                        }
                        break;
                    }
                }
            }
        });

        // Sent after all observers are registered and tagged with
        // MeetingAttendeeDialogFragment.TAG, matching the cancel call the dialog makes in
        // onDestroyView.
        meetingViewModel.getMeetingController().requestOnlineAttendees(MeetingAttendeeDialogFragment.TAG);
    }
}
