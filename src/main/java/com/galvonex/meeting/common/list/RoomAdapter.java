/*
 * RecyclerView adapter that binds each AbsMeetingItem to a meeting_item_room row and joins the
 * tapped meeting. Each row shows icon, title, joined count, status, avatar and a running timer.
 * replaceItems swaps the whole data set in place.
 */
package com.galvonex.meeting.common.list;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.TimerTextView;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.meeting.common.R;
import com.galvonex.meeting.common.join.IJoinMeeting;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;

import java.util.List;

public class RoomAdapter extends CommonAdapter<AbsMeetingItem> {

    /**
     * Intent extra key shared with MeetingListActivity for passing the item list.
     */
    static final String MEETING_ITEM = "MEETING_ITEM";

    public RoomAdapter(final FragmentActivity activity, List<AbsMeetingItem> items) {
        super(activity, R.layout.meeting_item_room, items);
        setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                AbsMeetingItem item = getDatas().get(pos);
                // Joins with origin LIST and passes the creator name as the first extra argument,
                // which BaseJoinMeeting subclasses use as the meeting name.
                item.getJoinMeetingImpl().join(activity, item.getRoomId(), IJoinMeeting.FromType.LIST, item.getCreatorName());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }


    @Override
    protected void convert(ViewHolder holder, AbsMeetingItem item, int position) {
        // Status shows meeting_item_status_joined when MeetingCreatorFactory reports this room as
        // current, otherwise meeting_item_status_ing. Rows are recycled, so the timer is stopped
        // before it counts up again from getDuration()/1000, e.g. 125000 becomes 125.
        holder.setImageResource(R.id.meeting_item_room_iv_type, item.getIcon()).setText(R.id.meeting_item_room_title, item.getTitle()).setText(R.id.meeting_item_room_number, ResourceUtils.getFormattedString(R.string.meeting_common_list_format_joined, item.getNum())).setTextColor(R.id.meeting_item_room_status, item.getTextColor()).setTextRes(R.id.meeting_item_room_status, MeetingCreatorFactory.getInstance().isCurrentRoom(item.getRoomId()) ? R.string.meeting_item_status_joined : R.string.meeting_item_status_ing).setTextColor(R.id.meeting_item_room_time, item.getTextColor());
        ((TimerTextView) holder.getView(R.id.meeting_item_room_time)).stopTimer();
        ((TimerTextView) holder.getView(R.id.meeting_item_room_time)).startCountUp(item.getDuration() / 1000);
        ImageLoaderUtils.displayDefaultPeopleImage(holder.getConvertView().getContext(), item.getAvatar(), (ImageView) holder.getView(R.id.meeting_item_room_avatar));
    }

    void replaceItems(List<AbsMeetingItem> items) {
        // Clears and refills the adapter's own backing list instead of replacing it, then redraws
        // every row, since no per-item change is computed.
        getDatas().clear();
        getDatas().addAll(items);
        notifyDataSetChanged();

    }

}
