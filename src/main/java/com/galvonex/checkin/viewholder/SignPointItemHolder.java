/*
 * Recycler row for a sign point. It shows the point's display name and address and reports taps
 * and long presses together with the row position. bindViews keeps the root view as itemLayout and
 * finds the two text views. bindData fills them for SignPointItem entries and attaches both
 * listeners to the root.
 */
package com.galvonex.checkin.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.ui.filelist.SignPointItem;
import com.melvenix.android.ui.itemView.BaseRecyclerItemHolder;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.SignPointInfo;

import java.util.List;

public class SignPointItemHolder extends BaseRecyclerItemHolder implements View.OnClickListener, View.OnLongClickListener {
    private BaseRecyclerItemHolder.OnItemClickListener listener;
    public View itemLayout;

    private TextView tvName;
    private TextView tvAddress;

    /**
     * Position from the last bindData call; both click handlers report it.
     */
    private int mPos;

    public SignPointItemHolder(ViewGroup parent, BaseRecyclerItemHolder.OnItemClickListener l) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.checkpoint_managment_list_item, parent, false));
        this.listener = l;
    }

    private void bindClickListeners() {
        itemLayout.setOnClickListener(this);
        itemLayout.setOnLongClickListener(this);
    }

    @Override
    public void bindViews(View view) {
        this.itemLayout = view;
        this.tvName = itemLayout.findViewById(R.id.tv_setcheckpoint);
        this.tvAddress = itemLayout.findViewById(R.id.tv_setcheckpoint_remark);
    }

    @Override
    public void bindData(List<ListItem> data, int position) {
        mPos = position;
        ListItem listItem = data.get(position);
        // Items of any other type are skipped, and the views keep their previous contents.
        if (!(listItem instanceof SignPointItem)) {
            return;
        }

        SignPointItem addressItem = (SignPointItem) listItem;
        SignPointInfo addressInfo = addressItem.getSignPoint();
        // The address view is made visible on every bind.
        tvAddress.setVisibility(View.VISIBLE);
        // The name prefers a non-empty alias over pointName. The address falls back to pointName
        // when empty, so alias "Gate" with an empty pointAddress shows "Gate" over the pointName.
        tvName.setText(!StringUtils2.isEmpty(addressInfo.alias)?addressInfo.alias : addressInfo.pointName);
        tvAddress.setText(!StringUtils2.isEmpty(addressInfo.pointAddress)?addressInfo.pointAddress: addressInfo.pointName);
        bindClickListeners();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view, mPos);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onItemLongClick(view, mPos);
        }
        // Returning true marks the long press as handled, so Android does not also deliver the
        // ordinary click when the finger lifts.
        return true;
    }

}
