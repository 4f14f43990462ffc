/*
 * Presents a screen share inside the SharePanel base: initViews renders the video stream for the
 * model's screen uid into the container's surface view, then ties the panel to meeting-panel live
 * data. The title follows getToastMessage. Control visibility starts from host status and then
 * follows getLockedFlag. getLoadingFlag shows or hides a debug line whose text comes from the
 * per-uid stats in getUserInfoMap. Taps on the video surface call the base toggle(), and control
 * clicks also refresh the stop-share title.
 */
package com.zennoria.meeting.call.ui.share.screen;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.R;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.request.ShareScreenModel;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.camerastatus.SharePreviewItem;
import com.zennoria.meeting.call.ui.share.common.SharePanel;
import com.zennoria.meeting.call.ui.widget.VideoViewContainer;
import com.zennoria.meeting.sdk.basis.VideoStats;

import java.util.Map;

class ScreenSharePresenter extends SharePanel {

    private static final String TAG = "a";

    private VideoViewContainer videoContainer;
    private ShareScreenModel shareModel;
    private TextView debugText;

    ScreenSharePresenter(MeetingViewModel viewModel,
                         Fragment lifecycleOwner,
                         View contentView,
                         boolean meetingShare,
                         ShareScreenModel shareModel) {
        super(viewModel, lifecycleOwner, contentView, meetingShare);
        this.shareModel = shareModel;
    }

    @Override
    public void onControlClick() {
        super.onControlClick();
        viewModel.getViewModel().updateStopShareTitle();
    }

    @Override
    public SharePreviewItem createShareData() {
        // The preview item receives the inverse of meetingShare, so a panel built with
        // meetingShare true produces an item with false, together with the same share model.
        return new SharePreviewItem(!meetingShare, shareModel);
    }

    void initViews() {
        // Initial value only: the getLockedFlag observer below replaces it with every later
        // non-null lock value.
        setControlVisible(CallHelper.getInstance().isHost());

        debugText = (TextView) findViewById(R.id.meeting_fra_share_screen_debug);
        videoContainer = (VideoViewContainer) findViewById(R.id.meeting_fra_share_screen_vvc);
        videoContainer.ensureSurfaceView(false).setOnClickListener(v -> toggle());
        CallHelper.getInstance().getRtcEngine().renderView(videoContainer.ensureSurfaceView(false),
                shareModel.getScreenUid(), 2, true);

        Logger.d(TAG, "linked log assist: ");

        viewModel.getMeetingPanel().getToastMessage().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public void onChanged(String meetingName) {
                updateTitle(meetingName);
            }

            void updateTitle(String meetingName) {

                // The received string is formatted into the title resource, so each new value
                // rewrites the whole title.
                setTitle(ResourceUtils.getString(R.string.meeting_share_screen_format_title, meetingName));
            }
        });

        viewModel.getMeetingPanel().getLockedFlag().observeEntity(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onNonNullChanged(Boolean visible) {
                setControlVisible(visible);
            }
        });

        viewModel.getMeetingPanel().getLoadingFlag().observe(lifecycleOwner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                updateDebugVisibility(aBoolean);
            }

            void updateDebugVisibility(Boolean aBoolean) {
                // The Boolean is unboxed here, so this plain observer relies on the flag never
                // carrying null.
                debugText.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }
        });

        viewModel.getMeetingPanel().getUserInfoMap().observe(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<Map<String, VideoStats>>() {
            @Override
            protected void onNonNullChanged(Map<String, VideoStats> videoStatsMap) {
                // Stats are ignored while the debug line is hidden, so whether text is written
                // depends entirely on the loading-flag observer above.
                if (debugText.getVisibility() == View.GONE) {
                    return;
                }
                // Only the entry keyed by this share's screen uid is used; when it is missing the
                // previous text stays on screen.
                VideoStats videoStat = videoStatsMap.get(shareModel.getScreenUid());
                if (videoStat != null) {
                    debugText.setText(videoStat.getDisplayText());
                }
            }
        });
    }
}
