/*
 * Lists meeting participants for the host-transfer screen, each row with a check icon, and keeps
 * at most one selected row, stored as an adapter position with -1 meaning none. Clicks move the
 * selection and refresh only the affected rows with an empty payload, which routes them to the
 * payload convert that just redraws the check icon. The selection listener hears only the switch
 * between no selection and some selection, and callers read the chosen row through
 * getSelectedPosition.
 */
package com.zennoria.meeting.call.ui.transfer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.image.ImageUtils;
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.call.R;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.List;

public class TransferHostAdapter extends CommonPayloadsAdapter<MeetingUserStatusModel> {

    /**
     * Because the selection is a position rather than an item, it keeps pointing at the same index
     * if the list contents change.
     */
    private int selectedPosition = -1;
    private SelectionListener selectionListener;

    public TransferHostAdapter(Context context, List<MeetingUserStatusModel> personModels) {
        super(context, R.layout.meeting_item_transfer_host, personModels);
        setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Worked example: with nothing selected, tapping row 2 selects it and reports
                // true; tapping row 2 again clears it and reports false; with row 2 selected,
                // tapping row 5 refreshes both rows and reports nothing, since a selection still
                // exists. setSelectionListener must have been called before either of the first
                // two cases happens.
                if (selectedPosition == -1) {
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition, "");
                    selectionListener.onSelected(true);
                } else if (selectedPosition == position) {
                    selectedPosition = -1;
                    notifyItemChanged(position, "");
                    selectionListener.onSelected(false);
                } else {
                    int oldPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(oldPosition, "");
                    notifyItemChanged(selectedPosition, "");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void updateCheckIcon(ViewHolder holder, int position) {
        holder.setImageResource(R.id.meeting_item_transfer_host_check, selectedPosition == position ? R.drawable.meeting_vector_transfer_selected :
                R.drawable.meeting_vector_transfer_select);
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel item, int position) {
        updateCheckIcon(holder, position);
        holder.setText(R.id.meeting_item_transfer_host_name, item.getPersonName());
        // Only full binds load the avatar, requested through getSizedUrl with 180; payload
        // refreshes skip this work.
        ImageUtils.loadImage(mContext, ImageUtils.getSizedUrl(item.getPersonAvatar(), 180), (ImageView) holder.getView(R.id.meeting_item_transfer_host_avatar));
    }

    /**
     * Partial rebind for the empty-string payload sent by the click handling: only the check icon
     * changes, so the name and avatar are not reloaded.
     */
    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel item, int position, List<Object> payloads) {
        updateCheckIcon(holder, position);
    }

    void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    interface SelectionListener {
        void onSelected(boolean value);
    }
}
