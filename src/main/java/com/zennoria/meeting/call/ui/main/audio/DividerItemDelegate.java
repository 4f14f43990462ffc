/*
 * Binds the divider stub row of the audio grid. Its image gets horizontal padding that is computed
 * once, from the grid cell width and meeting_dp_54.
 */
package com.zennoria.meeting.call.ui.main.audio;

import android.widget.ImageView;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.app.context.AppContextHolder;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.ui.main.audio.data.AudioItemModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioStubModel;

public class DividerItemDelegate implements RecyclerItemDelegate {
    private int margin;

    public DividerItemDelegate() {
        // The shorter screen side keeps the value the same in either orientation, and
        // meeting_dp_16 is subtracted twice for the list's side padding. Example with a 1080px
        // short side, meeting_dp_16 at 48px and meeting_dp_54 at 162px: (1080 - 96) / 4 = 246,
        // then (246 - 162) / 2 = 42px on each side.
        float width = Math.min(ResourceUtils.DisplayHelper.getDisplayMetrics().widthPixels, ResourceUtils.DisplayHelper.getDisplayMetrics().heightPixels) - AppContextHolder.getContext().getResources().getDimension(MeetingResources.DimenRes.meeting_dp_16) * 2;
        float itemWidth = width / 4;
        float averageMargin = (itemWidth - AppContextHolder.getContext().getResources().getDimension(MeetingResources.DimenRes.meeting_dp_54)) / 2;
        margin = (int) averageMargin;
    }

    @Override
    public int getLayoutId() {
        return MeetingResources.LayoutRes.meeting_item_audio_divider;
    }

    @Override
    public boolean isForItem(Object data, int position) {
        // Because of this cast, only AudioItemModel instances may be offered to this delegate;
        // anything else throws ClassCastException.
        return matchesItem((AudioItemModel) data, position);
    }

    @Override
    public void bind(ViewHolder viewHolder, Object data, int position) {
        bindDivider(viewHolder, (AudioItemModel) data, position);
    }

    public boolean matchesItem(AudioItemModel data, int position) {
        return data instanceof AudioStubModel && ((AudioStubModel) data).isDivider();
    }

    public void bindDivider(ViewHolder holder, AudioItemModel data, int position) {
        ImageView imageView = holder.getView(MeetingResources.IdRes.meeting_item_audio_divider_iv);
        imageView.setPadding(margin, 0, margin, 0);
    }
}
