/*
 * Holds the participant rows alongside an AbsConMikePayloadsAdapter and turns data changes into
 * narrow payload notifications. Stats and volume updates hand the new map to the adapter, then
 * notify only the affected positions. updateList computes a DiffUtil result for a whole new list
 * and leaves dispatching it to the caller.
 */
package com.zennoria.meeting.call.ui.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.main.VolumeMap;
import com.zennoria.meeting.sdk.basis.VideoStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConMikeAdapterHelper {
    private static final String TAG = "a";
    private List<MeetingUserStatusModel> items;
    private AbsConMikePayloadsAdapter adapter;

    public ConMikeAdapterHelper(AbsConMikePayloadsAdapter adapter, List<MeetingUserStatusModel> items) {
        this.adapter = adapter;
        this.items = items;
    }

    public void onImageMapChanged(Map<String, VideoStats> imageMap) {
        adapter.setImageMap(imageMap);
        for (int i = 0; i < items.size(); i++) {
            MeetingUserStatusModel item = items.get(i);
            // The local user's row is always refreshed, because updateStat reads its stats under
            // the RTC engine's local uid, not under the row's uid.
            if (imageMap.containsKey(item.getUid()) || CallHelper.getInstance().isSelf(item.getUid())) {
                adapter.notifyItemChanged(i, AbsConMikePayloadsAdapter.createPayload("PAYLOAD_STAT"));
            }
        }
    }

    /**
     * 音量变更时刷新有音频的item
     */
    public void onVolumeChanged(VolumeMap volumeMap) {
        adapter.setVolumeMap(volumeMap);
        //只更新有音量的item
        for (int i = 0; i < items.size(); i++) {
            MeetingUserStatusModel item = items.get(i);
            if (item.isHadAudio()) {
                adapter.notifyItemChanged(i, AbsConMikePayloadsAdapter.createPayload("PAYLOAD_VOLUME"));
            }
        }
    }

    /**
     * 计算新旧列表的差异并替换为新数据，差异结果由调用方分发
     */
    public DiffUtil.DiffResult updateList(List<MeetingUserStatusModel> newItems) {
        // The copy keeps the new data intact when the caller passes the helper's own list, which
        // clear would otherwise empty before addAll.
        newItems = new ArrayList<>(newItems);
        ConMikeDiffCallback diffCallback = new ConMikeDiffCallback(items, newItems);
        // The diff runs before items is replaced, so it compares the old contents against the new.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);
        items.clear();
        items.addAll(newItems);
        return result;
    }

    public int size() {
        return items.size();
    }
}
