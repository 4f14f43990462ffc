/*
 * Renders the stub row whose isMoreGuest is true and forwards taps on its button to the
 * OnMoreClickListener given at construction.
 */
package com.zennoria.meeting.call.ui.main.audio;

import android.view.View;

import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.ui.main.audio.data.AudioItemModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioStubModel;

public class GuestMoreItemDelegate implements RecyclerItemDelegate {
    private OnMoreClickListener listener;

    public GuestMoreItemDelegate(OnMoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return MeetingResources.LayoutRes.meeting_item_audio_more_guest;
    }

    @Override
    public boolean isForItem(Object data, int position) {
        return matchesItem((AudioItemModel) data, position);
    }

    @Override
    public void bind(ViewHolder viewHolder, Object data, int position) {
        bindMoreButton(viewHolder, (AudioItemModel) data, position);
    }

    public boolean matchesItem(AudioItemModel data, int position) {
        return data instanceof AudioStubModel && ((AudioStubModel) data).isMoreGuest();
    }

    public void bindMoreButton(ViewHolder holder, AudioItemModel data, int position) {
        // Every bound row shares the single onClickListener field rather than getting a new
        // listener on each bind.
        holder.setOnClickListener(MeetingResources.IdRes.meeting_item_audio_more_tv, onClickListener);
    }

    /**
     * The listener field is read when a tap happens, not when this field is initialized. By then
     * the constructor has already set it, even though field initializers run before the
     * constructor body.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onMoreClick();
        }
    };

    public interface OnMoreClickListener {
        void onMoreClick();
    }
}
