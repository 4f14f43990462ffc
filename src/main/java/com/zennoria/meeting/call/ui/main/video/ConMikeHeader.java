/*
 * A FrameLayout that shows meeting participants as a grid in a RecyclerView, with its height and
 * column count derived from the screen's shorter side and the user count. bind must run once after
 * construction: it computes the small and tall heights from maxHeight before it subscribes to the
 * view model's volume, video stats, avatar and online-user data. Each online-user change is diffed
 * by ConMikeAdapterHelper over the models list, which the adapter and the click and drag handlers
 * also index into. updateSpanCountAndLayout then picks the height and columns. Tapping a tile
 * hands that user to FullVideoView, whose drag callbacks map the user back to a grid position.
 */
package com.zennoria.meeting.call.ui.main.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.util.ResourceUtils.ScreenUtils;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.adapter.AbsConMikePayloadsAdapter;
import com.zennoria.meeting.call.ui.adapter.ConMikeAdapterHelper;
import com.zennoria.meeting.call.ui.adapter.MyGridDividerItemDecoration;
import com.zennoria.meeting.call.ui.main.VolumeMap;
import com.zennoria.meeting.sdk.basis.VideoStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConMikeHeader extends FrameLayout {
    private static final String TAG = ConMikeHeader.class.getSimpleName();

    private FullVideoView fullVideoView;
    private FrameLayout rootLayout;

    /**
     * Grid spacing in pixels, read from a dimension; it is also added to the screen width when
     * deriving the tall height.
     */
    private float mainSpace;
    /**
     * Header height used while there are at most 9 users.
     */
    private int smallHeight;
    /**
     * Header height used once there are more than 9 users.
     */
    private int totalHeight;

    /**
     * Backing list shared with the adapter and listManager, so a position in it is also the
     * adapter position of that user's tile.
     */
    private List<MeetingUserStatusModel> models = new ArrayList<>();
    private ConMikeAdapterHelper listManager;

    private GridLayoutManager layoutManager;
    private MainConMikeAdapter adapter;

    /**
     * Set to true by updateHeights; while true, the grid never goes beyond 3 columns.
     */
    private boolean isGuestLayout;

    public ConMikeHeader(@NonNull Context context, FullVideoView fullVideoView) {
        super(context);
        this.fullVideoView = fullVideoView;
        init(context);
    }

    private void init(Context context) {
        inflate(context, MeetingResources.layout.meeting_main_header, this);

        rootLayout = findViewById(MeetingResources.id.meeting_ly_main_header_root);

        mainSpace = getResources().getDimension(MeetingResources.dimen.meeting_main_space);

        Logger.d(TAG, "init: " + mainSpace);

        RecyclerView recyclerView = findViewById(MeetingResources.id.meeting_app_main_header_rv);
        adapter = new MainConMikeAdapter(context, models);
        listManager = new ConMikeAdapterHelper(adapter, models);
        // Starts with one column; updateSpanCountAndLayout raises the span count once users
        // arrive.
        layoutManager = new GridLayoutManager(context, 1);
        // The cast drops any fractional pixel from the dimension.
        int space = (int) mainSpace;
        MyGridDividerItemDecoration itemDecoration = new MyGridDividerItemDecoration(space, 0, space, 0, 1);
        itemDecoration.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, diff updates and span changes show up at once, without
        // RecyclerView's default change animations.
        recyclerView.setItemAnimator(null);

    }

    private void updateHeights(int maxHeight) {

        // Shorter side of the display, so both portrait and landscape use the same square base.
        int width = Math.min(ScreenUtils.getDisplayMetrics().widthPixels, ScreenUtils.getDisplayMetrics().heightPixels);
        float smallTotalHeight = width + mainSpace;
        // The int cast truncates before the value is stored as a float; for example, width 1080
        // and space 8 give 1088 * 4 / 3 = 1450.67, stored as 1450.
        float longTotalHeight = (int) (smallTotalHeight * 4 / 3);

        isGuestLayout = true;
        //大于9人嘉宾样式
        float assistHeight = getResources().getDimension(MeetingResources.dimen.meeting_video_guest_top_margin) + (width - getResources().getDimension(MeetingResources.dimen.meeting_horizontal_all_space)) / 5;

        Logger.d(TAG, "assistHeight: guestFirstItemHeight= " + assistHeight + " |longHeight = " + longTotalHeight);
        // With width 1080 and assistHeight 240: maxHeight 1200 is below 1320, so smallHeight is
        // 1080 and totalHeight is 1450; maxHeight 1500 gives smallHeight 1260 and totalHeight
        // 1450; maxHeight 2000 is above 1450 + 240, so both heights become 1760.
        if (maxHeight < (width + assistHeight)) {
            Logger.d(TAG, "assistHeight: <");
            smallHeight = width + 0;
            totalHeight = (int) (longTotalHeight + 0);
        } else {
            smallHeight = (int) (maxHeight - assistHeight);
            if (maxHeight > longTotalHeight + (assistHeight)) {
                Logger.d(TAG, "assistHeight: >");
                totalHeight = smallHeight;
            } else {
                Logger.d(TAG, "assistHeight: < >");
                totalHeight = (int) (longTotalHeight + 0);
            }
        }
        Logger.d(TAG, "assistHeight: max = " + maxHeight + " |smallHeight = " + smallHeight + " |totalHeight = " + totalHeight);

        // The root starts at smallHeight; updateSpanCountAndLayout switches to totalHeight once
        // there are more than 9 users.
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.height = smallHeight;
        rootLayout.setLayoutParams(layoutParams);

        if (listManager.size() == 0)
            rootLayout.setVisibility(GONE);
        else
            rootLayout.setVisibility(VISIBLE);
    }

    // 更新span
    private boolean updateSpanCountAndLayout(int size) {
        // Returns true only when the column count changed, which tells the caller to refresh the
        // span items. It returns false when size is 0, and that case also hides the header.
        // Example under the guest layout: 1 user gives 1 column, 3 users give 2 columns at width /
        // 2 each, and 5 or 12 users give 3 columns at width / 3.
        Logger.d(TAG, "updateSpanCountAndLayout: " + size);
        if (size == 0) {
            rootLayout.setVisibility(GONE);
            return false;
        } else {
            rootLayout.setVisibility(VISIBLE);
        }
        int height = size > 9 ? totalHeight : smallHeight;
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // Layout params are reapplied only on a real height change, which avoids a relayout on
        // every list update.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            rootLayout.setLayoutParams(layoutParams);
        }
        Logger.d(TAG, "updateSpanCountAndLayout: " + layoutParams.height);
        int spanCount;
        int itemHeight;
        if (isGuestLayout) {
            if (size > 1) {
                if (size <= 4) {
                    spanCount = 2;
                    itemHeight = ScreenUtils.getDisplayMetrics().widthPixels / 2;
                } else {
                    spanCount = 3;
                    itemHeight = ScreenUtils.getDisplayMetrics().widthPixels / 3;
                }
            } else {
                spanCount = 1;
                itemHeight = ScreenUtils.getDisplayMetrics().widthPixels;
            }
        } else {
            // Without the guest layout, more than 9 users get a fourth column.
            if (size > 1) {
                if (size <= 4) {
                    spanCount = 2;
                    itemHeight = ScreenUtils.getDisplayMetrics().widthPixels / 2;
                } else if (size <= 9) {
                    spanCount = 3;
                    itemHeight = ScreenUtils.getDisplayMetrics().widthPixels / 3;
                } else {
                    spanCount = 4;
                    itemHeight = ScreenUtils.getDisplayMetrics().widthPixels / 4;
                }
            } else {
                spanCount = 1;
                itemHeight = ScreenUtils.getDisplayMetrics().widthPixels;
            }
        }
        // The item height is passed to the adapter only along with a column change.
        if (layoutManager.getSpanCount() != spanCount) {
            adapter.setItemHeight(itemHeight);
            layoutManager.setSpanCount(spanCount);
            return true;
        }
        return false;
    }

    private void bindViewModel(final MeetingViewModel viewModel, LifecycleOwner owner) {
        // Volume levels are read through observeRawValue and handed to listManager unchanged.
        viewModel.getMeetingPanel().getVolumeLevels().observeRawValue(
                owner,
                new ThreadMutableLiveData.ValueObserver<VolumeMap>() {
                    @Override
                    public void onChanged(@Nullable VolumeMap value) {
                        applyVolume(value);
                    }

                    void applyVolume(VolumeMap map) {
                        listManager.onVolumeChanged(map);
                    }
                });
        viewModel.getMeetingPanel().getUserInfoMap().observe(owner, new androidx.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                // An unchecked cast: this LiveData is expected to carry VideoStats keyed by
                // string.
                Map<String, VideoStats> map = (Map<String, VideoStats>) o;
                handleImageMap(map);
            }

            private void handleImageMap(Map<String, VideoStats> map) {
                listManager.onImageMapChanged(map);
            }
        });
        viewModel.getMeetingPanel().getShowAvatarLiveData().observe(owner, new androidx.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleShowAvatar((Boolean) o);
            }

            private void handleShowAvatar(Boolean b) {
                adapter.setShowAvatar(b);
            }
        });

        viewModel.getMeetingPanel().getOnlineUsers().observe(owner, new Observer<List<MeetingUserStatusModel>>() {
            @Override
            public void onChanged(@Nullable List<MeetingUserStatusModel> conMike) {

                Logger.d(TAG, "onChanged: conMike changed");

                // The diff is computed before the span count changes; it is dispatched in both
                // branches below.
                DiffUtil.DiffResult result = listManager.updateList(conMike);

                // When the column count changed, refreshSpanItems runs after the diff has been
                // dispatched.
                if (updateSpanCountAndLayout(listManager.size())) {
                    result.dispatchUpdatesTo(adapter);
                    adapter.refreshSpanItems();
                } else {
                    result.dispatchUpdatesTo(adapter);
                }
            }
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(view, holder, position);
                // Indexes models directly, which relies on adapter positions matching positions in
                // models.
                MeetingUserStatusModel model = models.get(position);
                viewModel.setActiveUser(model.getUid());
                fullVideoView.showUser(model, view);
            }
        });
        fullVideoView.setOnDragListener(new FullVideoView.OnDragListener() {
            @Override
            public void onDragEnd(MeetingUserStatusModel model) {
                // Ending a drag clears the active user, then rebinds only the camera part of that
                // user's tile through the payload.
                viewModel.setActiveUser(null);
                int index = models.indexOf(model);
                if (index >= 0) {
                    adapter.notifyItemChanged(index, AbsConMikePayloadsAdapter.createPayload("PAYLOAD_CAMERA"));
                }
            }

            @Override
            public View getDragTargetView(MeetingUserStatusModel model) {
                // Returns null when the model is not in the list, or when its tile has no laid-out
                // view, as findViewByPosition gives null for positions that are not attached.
                int modelIndex = models.indexOf(model);
                View itemView = null;
                if (modelIndex >= 0) {
                    itemView = layoutManager.findViewByPosition(modelIndex);
                }
                return itemView;
            }
        });
    }

    public void bind(final MeetingViewModel viewModel, LifecycleOwner owner, int maxHeight) {

        // Heights are computed first because the observers registered next call
        // updateSpanCountAndLayout, which reads smallHeight and totalHeight.
        updateHeights(maxHeight);

        bindViewModel(viewModel, owner);
    }

}
