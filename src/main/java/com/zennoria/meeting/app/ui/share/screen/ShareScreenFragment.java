/*
 * Shows a shared screen inside a fragment. newInstance stores the model and host flag in the
 * arguments Bundle. onViewCreated reads them back and builds a ShareScreenController from them,
 * the activity's MeetingViewModel and the inflated view, then starts it. The controller is tied to
 * the view: onDestroyView releases it before the base teardown, and each new view builds its own.
 */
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
     * Read from the arguments Bundle that newInstance fills, so a fragment the system rebuilds
     * keeps them.
     */
    private ShareScreenModel shareScreenModel;
    private boolean isHost;
    private ShareScreenController controller;

    public static ShareScreenFragment newInstance(ShareScreenModel model, boolean isHost) {
        ShareScreenFragment fragment = new ShareScreenFragment();
        Bundle args = new Bundle();
        args.putSerializable("MODEL", model);
        args.putBoolean("HOST", isHost);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_fra_share_screen, container, false);
    }

    @Override
    public void onDestroyView() {
        // The release comes before super.onDestroyView, so it happens while the fragment's view is
        // still set.
        controller.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These keys match the ones newInstance writes; a fragment created any other way has no
        // arguments here.
        shareScreenModel = (ShareScreenModel) getArguments().getSerializable("MODEL");
        isHost = getArguments().getBoolean("HOST");

        controller = new ShareScreenController(MeetingViewModel.from(getActivity()), this, view, isHost, shareScreenModel);
        controller.start();
    }
}
