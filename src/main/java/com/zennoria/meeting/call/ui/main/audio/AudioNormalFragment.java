/*
 * Shows the audio meeting as a four-column grid and keeps it in step with meeting state held by
 * MeetingViewModel. User list changes arrive through the network state LiveData and go to
 * AudioListUpdater.updateUsers. They come back through the consumer as new items plus a ready
 * DiffResult, which refills dataList and is dispatched to the adapter. Volume and hand-raise
 * changes skip the diff and trigger partial rebinds with payloads. initViews must run before
 * setupObservers because the observers use the adapter, the layout manager and the control bars,
 * and onDestroyView releases the updater.
 */
package com.zennoria.meeting.call.ui.main.audio;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.StatusBarUtils;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.helper.MeetingUserListManager.MeetingAudioData;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.adapter.AbsConMikePayloadsAdapter;
import com.zennoria.meeting.call.ui.apply.ApplyDialogFragment;
import com.zennoria.meeting.call.ui.attendee.NoLiveAttendeeActivity;
import com.zennoria.meeting.call.ui.main.SimpleDefaultItemAnimator;
import com.zennoria.meeting.call.ui.main.VolumeMap;
import com.zennoria.meeting.call.ui.main.audio.AudioListUpdater.AudioUpdateResult;
import com.zennoria.meeting.call.ui.main.audio.data.AudioItemModel;
import com.zennoria.meeting.call.ui.widget.MeetingBottomControlLayout;
import com.zennoria.meeting.call.ui.widget.MeetingTopControlLayout;
import com.zennoria.meeting.call.ui.main.audio.data.AudioConMikeModel;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频会议界面
 * 管理麦上麦下的布局和数据结构
 */
public class AudioNormalFragment extends Fragment {
    private static final String TAG = "AudioNormalFragment";

    private RecyclerView recyclerView;
    private MeetingTopControlLayout topControl;
    private MeetingBottomControlLayout bottomControl;
    private GridLayoutManager layoutManager;
    private MeetingViewModel viewModel;
    private AudioAdapter adapter;
    /**
     * This is the same list object handed to AudioAdapter at construction; the update consumer
     * refills it in place rather than replacing it.
     */
    private List<AudioItemModel> dataList = new ArrayList<>();
    private AudioListUpdater updater = new AudioListUpdater();
    /**
     * Kept as a field so the volume observer can ask which positions are still animating.
     */
    private SimpleDefaultItemAnimator itemAnimator = new SimpleDefaultItemAnimator();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(MeetingResources.LayoutRes.meeting_fra_portrait_normal, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updater is released together with the view, since its consumer refers to the adapter
        // and layout manager of the view being destroyed.
        updater.release();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupObservers();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(MeetingResources.IdRes.meeting_fra_portrait_normal_rv);
        // The horizontal padding of meeting_dp_16 on each side matches the value
        // DividerItemDelegate subtracts twice when it sizes divider margins.
        recyclerView.setPadding((int) getResources().getDimension(MeetingResources.DimenRes.meeting_dp_16),
                0, (int) getResources().getDimension(MeetingResources.DimenRes.meeting_dp_16), (int) getResources().getDimension(MeetingResources.DimenRes.meeting_audio_bottom_padding));
        layoutManager = new GridLayoutManager(getActivity(), 4);
        adapter = new AudioAdapter(getActivity(), dataList, new AudioAdapter.AudioAdapterListener() {
            @Override
            public void onApplyClick(MeetingUserStatusModel baseStatusModel) {
                // viewModel is assigned in setupObservers, after this listener is created, and is
                // read only when a click happens. Outside host mode the click does nothing.
                if (viewModel.getMeetingModel().isMyHostMode()) {
                    ApplyDialogFragment fragment = ApplyDialogFragment.newInstance(baseStatusModel);
                    fragment.show(getActivity().getSupportFragmentManager(), ApplyDialogFragment.TAG);
                }
            }

            @Override
            public void onMoreClick() {
                NoLiveAttendeeActivity.Companion.start(getActivity());
            }
        });
        // The adapter configures the grid layout manager here, before both are attached to the
        // RecyclerView.
        adapter.applySpanLookup(layoutManager);

        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        topControl = view.findViewById(MeetingResources.IdRes.meeting_fra_portrait_normal_top_control);
        bottomControl = view.findViewById(MeetingResources.IdRes.meeting_fra_portrait_normal_bottom_control);

        // On API 23 and above the top bar gets top padding equal to the status bar height; on
        // older versions no padding is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
            topControl.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    private void setupObservers() {
        viewModel = MeetingViewModel.obtain(getActivity());
        bottomControl.bind(viewModel, this);
        topControl.bindViewModel(viewModel, this, true);
        topControl.setTitle(viewModel.getTitle());
        updater.setConsumer(new Consumer<AudioUpdateResult>() {
            @Override
            public void accept(AudioUpdateResult audioUpdateResult) throws Exception {
                // Visibility is read before the list changes, so it reflects where the user was.
                // The call returns 0 at the top and -1 when no item is fully visible, as with an
                // empty list, and both count as at the top. A value such as 5 means the user has
                // scrolled down, so the position is kept.
                int positionVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                boolean autoScrollToTop = positionVisible <= 0;
                // dataList must hold the new items before dispatchUpdatesTo runs, because the
                // notifications it sends refer to positions in the new list.
                dataList.clear();
                dataList.addAll(audioUpdateResult.getItems());
                DiffUtil.DiffResult diffResult = audioUpdateResult.getDiffResult();
                diffResult.dispatchUpdatesTo(adapter);
                if (autoScrollToTop && dataList.size() > 0) { // 只有在最顶部的时候，数据发生变化，才滚动到顶部
                    Logger.d(TAG, "accept: autoScrollToTop");
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        });
        viewModel.getMeetingPanel().getNetworkState().observe(this, new ThreadMutableLiveData.EntityObserver<MeetingAudioData>() {
            @Override
            protected void onNonNullChanged(MeetingAudioData meetingAudioData) {
                updater.updateUsers(meetingAudioData);
            }
        });
        // Volume changes rebind only visible rows, using a PAYLOAD_VOLUME payload instead of a
        // full bind.
        viewModel.getMeetingPanel().getVolumeLevels().observeValue(this, new ThreadMutableLiveData.ValueObserver<VolumeMap>() {
            @Override
            public void onChanged(VolumeMap volumeMap) {
                adapter.setVolumeMap(volumeMap);
                if (adapter.getItemCount() > 0) {
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int end = layoutManager.findLastVisibleItemPosition();
                    // Both ends are -1 when no item is laid out, and then nothing is refreshed.
                    if (start >= 0 && end >= 0) {
                        for (int i = start; i <= end; i++) {
                            if (i >= adapter.getDatas().size()) {
                                // The visible range can run past the adapter's data; the scan
                                // stops there.
                                return;
                            }
                            final AudioItemModel itemModel = adapter.getDatas().get(i);
                            // Scanning ends at the first visible item that is not a con-mike
                            // model, so items after it in the visible range get no volume refresh
                            // in this pass.
                            if (!(itemModel instanceof AudioConMikeModel)) {
                                return;
                            }
                            if (itemAnimator.isPositionActive(i)) {
                                // items still being animated are skipped
                                continue;
                            }
                            final MeetingUserStatusModel model = ((AudioConMikeModel) itemModel).getMeetingUserStatusModel();
                            // Only users who have audio and a volume above 0 in the map are
                            // refreshed; other users keep their current binding.
                            if (model.isHadAudio() && volumeMap.getVolume(model.getUid()) > 0) {
                                Logger.d(TAG, "onChanged: notifyItemChanged = " + i);
                                adapter.notifyItemChanged(i, AbsConMikePayloadsAdapter.createPayload("PAYLOAD_VOLUME"));
                            }
                        }
                    }
                }
            }
        });
        viewModel.getMeetingPanel().getHandRaised().observeEntity(this, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onNonNullChanged(Boolean aBoolean) {
                // The Boolean value is not read: any non-null change rebinds every item with
                // PAYLOAD_HOST.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), AbsConMikePayloadsAdapter.createPayload("PAYLOAD_HOST"));
            }
        });
    }

    public static AudioNormalFragment newInstance() {
        return new AudioNormalFragment();
    }
}
