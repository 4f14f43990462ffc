/*
 * Shows a list of AddressInfo names in a RecyclerView, with a check icon on checked entries and
 * row taps reported by position. onCreateViewHolder inflates the row layout into a ViewHolder, and
 * onBindViewHolder passes it to bindItem, which reads dataList and wires the row click to the
 * listener given through setItemClickListener. Both lists are kept as the caller passed them, so
 * the caller changes them and then notifies the adapter to redraw.
 */
package com.galvonex.contact.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.domain.AddressInfo;

import java.util.List;

/**
 * 地址选择页面 Adapter
 */
public class AddressSelectorContentAdapter extends RecyclerView.Adapter {

    private List<AddressInfo> dataList;
    private List<AddressInfo> selectedList;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public AddressSelectorContentAdapter(Context context, List<AddressInfo> dataList, List<AddressInfo> selectedList) {
        super();
        this.mContext = context;
        this.dataList = dataList;
        this.selectedList = selectedList;
    }

    /**
     * A null dataList leaves the row unbound, and a null item leaves the recycled holder showing
     * its previous text and icon. The check icon follows item.isChecked(), not selectedList.
     */
    public void bindItem(AddressSelectorContentAdapter.ViewHolder holder, final int position) {
        if (dataList == null) {
            return;
        }

        final AddressInfo item = dataList.get(position);
        if (item != null) {
            holder.mTextView.setText(item.getName());
            // The listener field is read at click time, so a listener set after binding still gets
            // clicks. The position is the one captured when the row was bound.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            boolean checked = item.isChecked();
            holder.checkIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        // Counts rows straight from dataList, so the list passed to the constructor must not be
        // null here, unlike in bindItem.
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AddressSelectorContentAdapter.ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public AddressSelectorContentAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AddressSelectorContentAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.address_selected_content_items, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;
        public LinearLayout rootLayout;
        public ImageView checkIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.address_content_text);
            rootLayout = itemView.findViewById(R.id.rl_address_content_root);
            checkIcon = itemView.findViewById(R.id.iv_check);
        }
    }
}
