/*
 * Feeds a mixed list of member tiles and stub rows into a RecyclerView grid. Each entry is handed
 * to one of four registered item delegates, and a span lookup makes AudioData entries one column
 * wide while every other entry gets a span of 4. The member-tile delegate is kept in a field so
 * volume levels can still be handed to it after construction.
 */
package com.zennoria.meeting.call.ui.main.audio;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.zennoria.meeting.call.ui.main.VolumeMap;
import com.zennoria.meeting.call.ui.main.audio.data.AudioData;
import com.zennoria.meeting.call.ui.main.audio.data.AudioItemModel;

import java.util.List;

class AudioAdapter extends MultiItemTypeAdapter<AudioItemModel> {
    /**
     * Kept so setVolumeMap can reach the member-tile delegate after it has been registered.
     */
    private AudioItemDelegate delegate;

    AudioAdapter(Context context, List<AudioItemModel> datas, AudioAdapterListener listener) {
        super(context, datas);
        delegate = new AudioItemDelegate(context, listener);
        addItemViewDelegate(delegate);
        addItemViewDelegate(new DividerItemDelegate());
        addItemViewDelegate(new NoConMikeItemDelegate());
        addItemViewDelegate(new GuestMoreItemDelegate(listener));
    }

    public void setVolumeMap(VolumeMap volumeMap) {
        delegate.setVolumeMap(volumeMap);
    }

    /**
     * Call this with the grid's own layout manager; the lookup reads getDatas() on each call, so
     * it follows later changes to the list.
     */
    void applySpanLookup(GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // member items take one column, stub rows span the whole row
                AudioItemModel item = getDatas().get(position);
                if (item instanceof AudioData) {
                    return 1;
                } else {
                    return 4;
                }
            }
        });
    }

    /**
     * Merges the apply-click and more-click callbacks, so one object can be passed to both
     * delegates that need a listener.
     */
    interface AudioAdapterListener extends AudioItemDelegate.AudioActionListener, GuestMoreItemDelegate.OnMoreClickListener {
    }
}
