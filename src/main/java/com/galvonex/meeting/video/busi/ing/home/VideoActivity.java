/*
 * Runs a one-to-one video call screen. A root video view for the shown member sits alongside a
 * pager whose page 0 matches landscape and page 1 portrait. onCreate binds the views, builds the
 * view model from the intent extras, sets up the pager and starts the meeting. The overrides give
 * the base class the root view, the view model and an initData step that subscribes to the view
 * model's LiveData. Sub-video changes show, reset or hide the root view, and screen requests move
 * the pager and lock the orientation.
 */
package com.galvonex.meeting.video.busi.ing.home;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.StringResUtils;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.log.Logger;
import com.galvonex.meeting.av.helper.main.AVViewHelper;
import com.galvonex.meeting.av.home.AbsAVMeetingActivity;
import com.galvonex.meeting.av.home.IAVViewModel;
import com.galvonex.meeting.av.util.RotationUtils;
import com.galvonex.meeting.av.widget.MyILiveRootView;
import com.galvonex.meeting.video.R;
import com.galvonex.meeting.video.busi.ing.home.vm.IVideoViewModel;
import com.galvonex.meeting.video.busi.ing.home.vm.SubVideoInfo;
import com.galvonex.meeting.video.busi.ing.home.vm.VideoDataInstance.RequestScreen;
import com.galvonex.meeting.video.busi.ing.home.vm.VideoViewModelImpl;
import com.galvonex.meeting.video.request.model.VideoCtoModel;

/**
 * 单人视频
 */
public class VideoActivity extends AbsAVMeetingActivity {
    private static final String TAG = VideoActivity.class.getSimpleName();

    VideoCtoModel videoCtoModel;
    private MyILiveRootView liveRootView;
    private NoScrollViewPager viewPager;
    private IVideoViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meeting_act_video);
        // Keeps the display on for as long as the call window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //控件
        initView();
        //加载数据
        loadIntentData();
        //设置adpater
        setupPager();
        //start
        startMeeting();
    }

    /**
     * This must run before startMeeting because getViewModel returns the viewModel set here. An
     * absent SELECTED_ID extra yields null.
     */
    private void loadIntentData() {
        videoCtoModel = (VideoCtoModel) getIntent().getSerializableExtra("VIDEO_CTO_MODEL");
        String selectedId = getIntent().getStringExtra("SELECTED_ID");
        viewModel = VideoViewModelImpl.get(this, videoCtoModel, selectedId);
    }

    public static void start(Context context, VideoCtoModel ctoModel) {
        startInternal(context, ctoModel, false, "");
    }

    public static void startWithSelectedId(Context context, VideoCtoModel ctoModel, String selectId) {
        startInternal(context, ctoModel, true, selectId);
    }

    /**
     * A context that is not an Activity, such as an application or service context, needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity. A plain start passes an empty selectId and
     * false for the suspended flag.
     */
    private static void startInternal(Context context, VideoCtoModel ctoModel, boolean fromSuspended, String selectId) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("VIDEO_CTO_MODEL", ctoModel);
        intent.putExtra("IS_FROM_SUSPENDED", fromSuspended);
        intent.putExtra("SELECTED_ID", selectId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void observeViewModel() {
        viewModel.getVideoDataInstance().getSubVideoInfo().observe(this, new Observer<SubVideoInfo>() {
            @Override
            public void onChanged(SubVideoInfo subVideoInfo) {
                // A member whose source differs from what the root view currently shows forces a
                // reset first, so the view is not left bound to the previous stream. The same
                // source is simply re-rendered.
                if (subVideoInfo.getType() == SubVideoInfo.SubVideoInfoType.HAD_VIDEO) {
                    liveRootView.setVisibility(View.VISIBLE);
                    if (!subVideoInfo.getVideoMember().isSameSource(liveRootView.getIdentifier(), liveRootView.getVideoSrcType())) {
                        AVViewHelper.getInstance().resetRootView(liveRootView);
                    }
                    liveRootView.render(subVideoInfo.getVideoMember());
                    updateRenderMode();
                } else {
                    liveRootView.setVisibility(View.INVISIBLE);

                    //自动通知切换viewpagers到竖屏
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Without video, landscape is dropped. Posting PORTRAIT lets the
                        // RequestScreen observer below switch the pager page and the orientation.
                        viewModel.getVideoDataInstance().getRequestScreen().setValue(RequestScreen.PORTRAIT);
                    }
                }
            }
        });

        /*滑动面板切换
         */
        viewModel.getVideoDataInstance().getRequestScreen().observe(this, new Observer<RequestScreen>() {
            @Override
            public void onChanged(@Nullable RequestScreen screen) {
                // LAND selects page 0 and locks landscape. Any other value, null included, selects
                // page 1 and locks portrait. Smooth scroll is off, so the page changes at once.
                if (screen == RequestScreen.LAND) {
                    viewPager.setCurrentItem(0, false);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    viewPager.setCurrentItem(1, false);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

    }

    //设置ViewPager
    private void setupPager() {
        VideoPagerAdapter adapter = new VideoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Starts on page 1, the portrait page, matching the default branch of the RequestScreen
        // observer.
        viewPager.setCurrentItem(1);
    }

    private void updateRenderMode() {
        // In matching orientation, source type 2 fills with black bars and other types scale to
        // fit. Mismatched orientation always uses black bars.
        liveRootView.setSameDirectionRenderMode(liveRootView.getVideoSrcType() == 2
                ? BaseVideoView.BaseRenderMode.BLACK_TO_FILL
                : BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
        liveRootView.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.BLACK_TO_FILL);
    }

    private void initView() {
        liveRootView = (MyILiveRootView) findViewById(R.id.meeting_act_video_ilrv);
        // Automatic orientation and rotation are turned off. onConfigurationChanged instead sets
        // the device rotation from the requested orientation.
        liveRootView.setAutoOrientation(false);
        liveRootView.setRotate(false);
        liveRootView.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
        liveRootView.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
        viewPager = (NoScrollViewPager) findViewById(R.id.meeting_act_video_vp);
    }

    @Override
    protected void attachRootView() {
        setRootView(liveRootView);
    }

    @Override
    protected void initData() {
        observeViewModel();
        viewModel.initIntent(getIntent());
    }

    @Override
    protected IAVViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected String getBannerContent() {
        return StringResUtils.getString(R.string.meeting_banner_content_single_video_unit);
    }

    @Override
    protected void showVideoEndToast() {
        ToastUtils.show(this, R.string.meeting_toast_video_end);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape forces black-bar filling in both directions. Portrait restores the
        // source-dependent modes and returns the pager to page 1.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d(TAG, "onConfigurationChanged: land");
            liveRootView.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.BLACK_TO_FILL);
            liveRootView.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.BLACK_TO_FILL);
        } else {
            Logger.d(TAG, "onConfigurationChanged: por");
            updateRenderMode();
            viewPager.setCurrentItem(1, false);
        }
        // Both orientations then update the device rotation and reset the video view's cache so
        // rendering follows the new orientation.
        liveRootView.setDeviceRotation(RotationUtils.toDeviceRotation(getRequestedOrientation()));
        liveRootView.getVideoView().resetCache();
    }

}
