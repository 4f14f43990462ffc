/*
 * Drives the on-screen list of speaking requests in audio and live meetings. init inflates the
 * layer and then wires an ApplyAdapter whose agree and ignore actions go to the view model. It
 * also watches the panel's speaking-user list and feeds it to the adapter through DiffUtil, and it
 * shifts the list whenever the audio/video panel state changes. applyList is the same instance the
 * adapter was given, so each replacement of its contents is what the adapter then shows.
 * onConfigurationChanged reapplies margins and translation only after init has fully run.
 */
package com.zennoria.meeting.call.ui.apply;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.log.Logger;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请控制器, 控制申请列表页面
 */
public class ApplyListController {
    private static final String TAG = "c";
    //申请处理上下文
    private Context context;
    private RecyclerView recyclerView;
    private ApplyAdapter adapter;
    private boolean initialized = false;
    /**
     * Given to the adapter as its backing list, so it is changed only in place and never
     * reassigned.
     */
    private List<MeetingUserStatusModel> applyList = new ArrayList<>();

    public ApplyListController() {
        ;
    }

    /**
     * 初始化图层
     */
    public void init(final Activity context,
                     ViewStub vsApplyLayer,
                     LifecycleOwner lifecycleOwner,
                     final MeetingViewModel viewModel) {
        // In any other meeting type the method returns before inflating, and initialized stays
        // false, so onConfigurationChanged does nothing.
        if(!viewModel.isAudioMeeting() &&
                !viewModel.getMeetingModel().isLiveMeeting()) {
            return;
        }
        // The stub is inflated before the RecyclerView lookup, because that view only exists once
        // the stub has been inflated.
        vsApplyLayer.inflate();
        recyclerView = context.findViewById(MeetingResources.IdRes.meeting_act_main_rv_apply);
        this.context = context;
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .colorResId(android.R.color.transparent)
                .sizeResId(MeetingResources.DimenRes.v10_spacing_dz3)
                .build());
        adapter = new ApplyAdapter(this.context, applyList);
        adapter.setActionListener(new ApplyAdapter.ApplyActionListener() {
            @Override
            public void onAgree(MeetingUserStatusModel model) {
                viewModel.getViewModel().agreeApply(model);
            }

            @Override
            public void onIgnore(MeetingUserStatusModel model) {
                // Ignoring goes to the apply-mike controller, while agreeing goes to the view
                // model.
                viewModel.getApplyMikeController().removeApply(model);
            }
        });
        recyclerView.setAdapter(adapter);
        viewModel.getMeetingPanel().getSpeakingUsers()
                .observeEntity(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<List<MeetingUserStatusModel>>() {
            protected void updateList(List<MeetingUserStatusModel> models) {
                // An empty list makes the view INVISIBLE rather than GONE, so it keeps its place
                // in the layout.
                recyclerView.setVisibility(models.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                // The diff must be calculated before applyList is cleared. Calculated afterwards,
                // it would compare the new list with itself.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ApplyDiffCallback(applyList, models));
                applyList.clear();
                applyList.addAll(models);
                result.dispatchUpdatesTo(adapter);
            }

            @Override
            protected void onNonNullChanged(List<MeetingUserStatusModel> value) {
                updateList(value);
            }
        });

        viewModel.getMeetingPanel()
                .getAudioVideoState()
                .observeEntity(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<Pair<Boolean, Boolean>>() {

                    // first and second each choose one axis: true puts that axis at 0, and false
                    // moves it by the landscape translation dimension. For example, (true, false)
                    // shifts the list only vertically.
                    protected void onPanelChanged(Pair<Boolean, Boolean> pair) {
                        Logger.d(TAG, "onEntityChanged: " +
                                pair.first + "|" + pair.second);
                        recyclerView.animate()
                                .translationX(pair.first ?
                                        0 :
                                        context.getResources().getDimension(MeetingResources.DimenRes.meeting_apply_land_translation_x))
                                .translationY(pair.second ?
                                        0 :
                                        context.getResources()
                                                .getDimension(MeetingResources.DimenRes.meeting_apply_land_translation_y)
                                )
                                .start();
                    }

                    @Override
                    protected void onNonNullChanged(Pair<Boolean, Boolean> value) {
                        onPanelChanged(value);
                    }
                });
        initialized = true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!initialized) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // The values are read from resources again on each configuration change, so values that
        // differ by configuration take effect.
        params.setMarginEnd((int) context.getResources().getDimension(MeetingResources.DimenRes.meeting_main_apply_margin_end));
        params.bottomMargin = (int) context.getResources().getDimension(MeetingResources.DimenRes.meeting_main_apply_margin_bottom);
        recyclerView.setTranslationY(context.getResources().getDimension(MeetingResources.DimenRes.meeting_main_apply_translation_y));
    }

}
