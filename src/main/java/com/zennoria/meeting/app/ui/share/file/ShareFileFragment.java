/*
 * Shows one shared file inside a fragment. newInstance stores the model, index and host flag in
 * the arguments Bundle. onViewCreated reads them back and passes them to a new
 * ShareFileController, together with the activity's MeetingViewModel and the inflated view, then
 * starts the controller at once. A controller is made for each view, and onDestroyView releases it
 * before the base teardown, so a recreated view gets a fresh controller.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.ShareFileModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;

/**
 * 文件分享
 */
public class ShareFileFragment extends Fragment {
    /**
     * Read from the arguments Bundle that newInstance fills, so a fragment the system rebuilds
     * keeps them.
     */
    private ShareFileModel shareFileModel;
    private boolean isHost;
    private int index;
    private ShareFileController controller;

    public static ShareFileFragment newInstance(ShareFileModel model, int index, boolean isHost) {
        ShareFileFragment fragment = new ShareFileFragment();
        Bundle args = new Bundle();
        args.putSerializable("MODEL", model);
        args.putInt("INDEX", index);
        args.putBoolean("HOST", isHost);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.meeting_fra_share_file, container, false);
    }

    @Override
    public void onDestroyView() {
        controller.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These reads rely on the keys newInstance wrote, so the fragment must be built through
        // it.
        shareFileModel = (ShareFileModel) getArguments().getSerializable("MODEL");
        index = getArguments().getInt("INDEX");
        isHost = getArguments().getBoolean("HOST");

        controller = ShareFileController.create(MeetingViewModel.from(getActivity()), this, view, isHost, shareFileModel, index);
        controller.start();
    }
}
