/*
 * Bottom sheet that lets the user pick one meeting attendee to hand the host role to. Users arrive
 * through the update-user LiveData and are appended to a list that the adapter and the OK handler
 * share. The adapter's selection listener shows OK only while a row is checked, and OK either
 * transfers directly or asks for confirmation, depending on directTransfer. The dialog registers
 * its TAG with the meeting UI helper when its view is created and removes it when the view is
 * destroyed. It closes itself when the transfer-host event delivers false.
 */
package com.zennoria.meeting.app.ui.transfer;

import com.galvonex.livedata.ThreadMutableLiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.UpdateUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 转让主持人dialog
 */
public class TransferHostDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "TransferHostDialogFragment";
    // 是否直接转让主持人
    private boolean directTransfer = false;
    private MeetingViewModel meetingViewModel;

    /**
     * The flag is set through a field, not the arguments Bundle, so it holds for the instance
     * built here and starts false on any other.
     */
    public static TransferHostDialogFragment newInstance(boolean directTransfer) {
        TransferHostDialogFragment fragment = new TransferHostDialogFragment();
        fragment.setDirectTransfer(directTransfer);
        return fragment;
    }

    public void setDirectTransfer(boolean directTransfer) {
        this.directTransfer = directTransfer;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meeting_dialog_transfer_host, container, false);
        // This is posted so it runs after layout, when the sheet container is the parent and the
        // view has a measured height. A peek height equal to that height lets the collapsed sheet
        // show the whole content, and clearing the container's background leaves the layout's own
        // background visible.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                parent.setBackgroundColor(Color.TRANSPARENT);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
                behavior.setPeekHeight(view.getMeasuredHeight());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // This pairs with addDialogTag in onViewCreated.
        meetingViewModel.getMeetingUiHelper().removeDialogTag(TAG);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView okView = view.findViewById(R.id.meeting_dialog_transfer_host_ok);

        RecyclerView recyclerView = view.findViewById(R.id.meeting_dialog_transfer_rv);
        // Indexes returned by getCheckedIndex point into this list, so the rows and the OK handler
        // must read the same instance.
        final List<MeetingUserStatusModel> users = new ArrayList<>();
        final TransferUserAdapter adapter = new TransferUserAdapter(getActivity(), users);
        recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .marginResId(R.dimen.meeting_dp_54, R.dimen.meeting_dp_0)
                        .colorResId(R.color.meeting_normal_divider)
                        .sizeResId(R.dimen.meeting_dp_divider)
                        .build());
        recyclerView.setAdapter(adapter);
        adapter.setSelectionListener(new TransferUserAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean hasSelection) {
                okView.setVisibility(hasSelection ? View.VISIBLE : View.GONE);
            }
        });

        meetingViewModel = MeetingViewModel.from(getActivity());
        meetingViewModel.getViewStates().getUpdateUserLiveData().observe(this, new Observer<UpdateUser>() {
            @Override
            public void onChanged(UpdateUser user) {
                // Each update appends to the existing list and redraws every row.
                users.addAll(user.getUsers());
                adapter.notifyDataSetChanged();
            }
        });

        meetingViewModel.getViewStates().getTransferHostDialogEvent().observeEntity(this, new ThreadMutableLiveData.EntityObserver() {
            @Override
            protected void onNonNullChanged(@NonNull Object content) {
                onTransferStateChanged((Boolean) content);
            }

            protected void onTransferStateChanged(@NonNull Boolean isTransfer) {

                // Only false closes the sheet; true leaves it open. dismissAllowingStateLoss lets
                // the close go ahead even after the activity has saved its state.
                if (!isTransfer) {
                    dismissAllowingStateLoss();
                }

            }

        });

        meetingViewModel.getMeetingUiHelper().addDialogTag(TAG);

        ViewClickBinder.bindClickById(view, R.id.meeting_dialog_transfer_host_ok, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                int checkIndex = adapter.getCheckedIndex();
                // -1 means no row is checked, and in that case the tap does nothing.
                if (checkIndex != -1) {
                    String uid = users.get(checkIndex).getUserId();
                    // Direct mode passes only the user id; otherwise the person's name goes along
                    // for the confirmation step.
                    if (directTransfer) {
                        meetingViewModel.getMeetingUiHelper().transferHost(uid);
                    } else {
                        meetingViewModel.getMeetingUiHelper().confirmTransferHost(uid, users.get(checkIndex).getPersonName());
                    }
                }
            }
        });

        ViewClickBinder.bindClickById(view, R.id.meeting_dialog_transfer_host_cancel, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });
    }
}
