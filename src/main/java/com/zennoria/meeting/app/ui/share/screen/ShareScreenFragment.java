package com.zennoria.meeting.app.ui.share.screen;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.ShareScreenModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;

/**
 * 共享屏幕
 */
public class ShareScreenFragment extends Fragment {
    /**
     * Held only in fields, not in the arguments Bundle, so they are set only when the fragment is
     * built through newInstance.
     */
    private ShareScreenModel shareScreenModel;
    private boolean isHost;
    private ShareScreenController controller;

    /**
     * Builds the screen-share page; the model and host flag go to ShareScreenController once the
     * view exists.
     */
    public static ShareScreenFragment newInstance(ShareScreenModel model, boolean isHost) {
        ShareScreenFragment fragment = new ShareScreenFragment();
        fragment.shareScreenModel = model;
        fragment.isHost = isHost;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_fra_share_screen, container, false);
    }

    @Override
    public void onDestroyView() {
        // Relies on onViewCreated having run, since the controller is only assigned there.
        controller.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh controller per view, paired with the release in onDestroyView.
        controller = new ShareScreenController(MeetingViewModel.from(getActivity()), this, view, isHost, shareScreenModel);
        controller.start();
    }
}
