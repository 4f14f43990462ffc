/*
 * Delegate for AudioStubModel rows whose isNoConMike is true. It supplies only the layout, because
 * binding sets nothing.
 */
package com.zennoria.meeting.call.ui.main.audio;

import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.ui.main.audio.data.AudioItemModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioStubModel;

public class NoConMikeItemDelegate implements RecyclerItemDelegate {
    @Override
    public int getLayoutId() {
        return MeetingResources.LayoutRes.meeting_item_audio_no_con_mike;
    }

    @Override
    public boolean isForItem(Object data, int position) {
        // Every item offered must be an AudioItemModel because of this cast; only a stub with
        // isNoConMike true matches.
        return matchesItem((AudioItemModel) data, position);
    }

    @Override
    public void bind(ViewHolder viewHolder, Object data, int position) {
        bindItem(viewHolder, (AudioItemModel) data, position);
    }

    public boolean matchesItem(AudioItemModel data, int position) {
        return data instanceof AudioStubModel && ((AudioStubModel) data).isNoConMike();
    }

    /**
     * Binding changes nothing, so the row shows exactly what the inflated layout contains.
     */
    public void bindItem(ViewHolder holder, AudioItemModel data, int position) {

    }
}
