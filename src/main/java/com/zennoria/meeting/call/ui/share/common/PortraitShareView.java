/*
 * Builds the portrait share-mode controls: a top bar holding the shared top control layout and
 * stop button, and a bottom bar with the bottom control layout and a horizontal list of linked
 * users. initViews inflates both bars, binds both control layouts to the view model, and wires the
 * list to online-user and volume updates through ConMikeAdapterHelper. The first time this mode is
 * shown, a rotate-guide popup is placed near the top control's rotate icon. release cancels the
 * view model's device-state requests tagged with this class's TAG and dismisses that popup.
 */
package com.zennoria.meeting.call.ui.share.common;

import android.animation.Animator;
import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.StatusBarUtils;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.helper.MeetingGuideStatus;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.adapter.ConMikeAdapterHelper;
import com.zennoria.meeting.call.ui.main.MeetingStateHolder;
import com.zennoria.meeting.call.ui.main.VolumeMap;
import com.zennoria.meeting.call.ui.widget.MeetingBottomControlLayout;
import com.zennoria.meeting.call.ui.widget.MeetingTopControlLayout;
import com.zennoria.meeting.call.ui.widget.RotateGuideWindow;

import java.util.ArrayList;
import java.util.List;

class PortraitShareView extends ShareControlBase {

    private static final String TAG = "e";

    private ViewGroup portraitTopLayout;
    private ViewGroup portraitBottomLayout;
    private MeetingTopControlLayout topControl;
    private MeetingBottomControlLayout bottomControl;
    private TextView stopView;

    private ShareLinkedAdapter linkedAdapter;
    private ConMikeAdapterHelper userListAdapter;

    private RotateGuideWindow rotateGuideWindow;

    PortraitShareView(MeetingViewModel viewModel, Fragment fragment, View rootView, VisibilityListener visibilityListener) {
        super(viewModel, fragment, rootView, visibilityListener);
    }

    /**
     * The listener is attached to the top bar's animation only. Hiding moves each bar off its edge
     * by its size minus padding, leaving a padding-sized strip visible.
     */
    @Override
    public void animateVisibility(boolean visible, Animator.AnimatorListener listener) {
        if (visible) {
            portraitTopLayout.animate().translationY(0).alpha(1).setListener(listener).start();
            portraitBottomLayout.animate().translationY(0).alpha(1).start();
        } else {
            portraitTopLayout.animate().translationY(-portraitTopLayout.getHeight() + padding).alpha(0).setListener(listener).start();
            portraitBottomLayout.animate().translationY(portraitBottomLayout.getHeight() - padding).start();
        }
    }

    @Override
    public void initViews() {
        // Both stubs are inflated before any lookup, because the bar views exist only after
        // inflation. A second call would find no stub.
        ViewStub topVS = findViewById(MeetingResources.IdRes.meeting_ly_share_container_vs_pt);
        topVS.inflate();
        ViewStub bottomVS = findViewById(MeetingResources.IdRes.meeting_ly_share_container_vs_pb);
        bottomVS.inflate();
        portraitTopLayout = findViewById(MeetingResources.IdRes.meeting_share_portrait_top);
        portraitBottomLayout = findViewById(MeetingResources.IdRes.meeting_share_portrait_bottom);

        topControl = findViewById(MeetingResources.IdRes.meeting_vs_share_portrait_top_control);
        bottomControl = findViewById(MeetingResources.IdRes.meeting_vs_share_portrait_bottom_control);
        stopView = findViewById(MeetingResources.IdRes.meeting_vs_share_portrait_top_stop);
        topControl.setLiveStyle();
        stopView.setText(MeetingStateHolder.getInstance().hasScreenShare() ?
                MeetingResources.StringRes.meeting_share_stop_file
                : MeetingResources.StringRes.meeting_share_stop_screen);
        topControl.bindViewModel(viewModel, fragment, false);
        // From API 23 the top control is padded by the status-bar height. This needs rootView's
        // context to be an Activity, or the cast fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            topControl.setPadding(0, StatusBarUtils.getStatusBarHeight((Activity) rootView.getContext()), 0, 0);
        }
        bottomControl.bind(viewModel, fragment);

        RecyclerView linkedUserRecyclerView = findViewById(MeetingResources.IdRes.meeting_vs_share_portrait_bottom_rv);
        // The same list instance goes to both the adapter and the helper, so the helper's edits to
        // it are what the adapter renders.
        List<MeetingUserStatusModel> dataList = new ArrayList<>();
        linkedAdapter = new ShareLinkedAdapter(rootView.getContext(), dataList);
        linkedUserRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        // The divider is transparent, so it only adds a spacing-sized gap between user items.
        linkedUserRecyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .sizeResId(MeetingResources.DimenRes.v10_spacing_dz1)
                .colorResId(android.R.color.transparent)
                .build());
        linkedUserRecyclerView.setAdapter(linkedAdapter);

        userListAdapter = new ConMikeAdapterHelper(linkedAdapter, dataList);

        // updateList applies the new list to the shared data and returns a diff. Dispatching it to
        // linkedAdapter sends item-level notifications instead of a full refresh.
        viewModel.getMeetingPanel().getOnlineUsers().observe(fragment, new Observer<List<MeetingUserStatusModel>>() {
            @Override
            public void onChanged(List<MeetingUserStatusModel> conMikeList) {
                Logger.d(TAG, "onChanged: conMike changed");
                userListAdapter.updateList(conMikeList)
                        .dispatchUpdatesTo(linkedAdapter);
            }
        });
        // Volume levels are read through the raw-value observer and handed to the helper, which
        // owns the per-user display.
        viewModel.getMeetingPanel().getVolumeLevels().observeRawValue(fragment,
                new ThreadMutableLiveData.ValueObserver<VolumeMap>() {
                    @Override
                    public void onChanged(VolumeMap volumeMap) {
                        userListAdapter.onVolumeChanged(volumeMap);
                    }
                });

        // The guide is marked as shown before the popup opens, so it appears at most once even if
        // showing fails. Posting to rootView defers the work until after layout, when
        // getLocationOnScreen returns the icon's real position.
        if (!MeetingGuideStatus.isGuide0Shown()) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    MeetingGuideStatus.markGuide0Shown();

                    int location[] = new int[2];
                    topControl.getIvRotate().getLocationOnScreen(location);

                    rotateGuideWindow = new RotateGuideWindow(getContext());
                    // This local padding shadows the inherited field. The popup is offset up and
                    // left by it; e.g. an icon at (300, 60) with 24 px gives (276, 36).
                    int padding = (int) getContext().getResources().getDimension(MeetingResources.DimenRes.meeting_dp_8);
                    rotateGuideWindow.showAtLocation(topControl.getIvRotate(),
                            Gravity.NO_GRAVITY, location[0] - padding, location[1] - padding);
                }
            });
        }
    }

    @Override
    public View getStopView() {
        return stopView;
    }

    @Override
    public ImageView getIvRotate() {
        return topControl.getIvRotate();
    }

    @Override
    public void setTitle(String title) {
        topControl.setTitle(title);
    }

    /**
     * The base release runs first. The popup is dismissed only if it was created and is still
     * showing, so it does not outlive the view.
     */
    @Override
    public void release() {
        super.release();
        viewModel.getDeviceState().cancelRequests(TAG);
        if (rotateGuideWindow != null && rotateGuideWindow.isShowing()) {
            rotateGuideWindow.dismiss();
        }
    }
}
