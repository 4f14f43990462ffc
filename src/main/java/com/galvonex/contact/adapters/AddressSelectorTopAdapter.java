/*
 * Shows the top strip of the address selector: one text tab per AddressInfo, with a divider shown
 * under entries whose isChecked() is true. Tab taps go to the TopItemClickListener by position.
 * Rows are created and bound in the same way as the content list adapter, and dataList is kept as
 * the caller passed it.
 */
package com.galvonex.contact.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.domain.AddressInfo;

import java.util.List;

/**
 * 地址选择页面 Adapter
 */
public class AddressSelectorTopAdapter extends RecyclerView.Adapter {

    private List<AddressInfo> dataList;
    private Context mContext;
    private TopItemClickListener itemClickListener;

    public AddressSelectorTopAdapter(Context context, List<AddressInfo> dataList) {
        super();
        this.mContext = context;
        this.dataList = dataList;
    }

    public void bindItem(ViewHolder holder, final int position) {
        if (dataList == null) {
            return;
        }

        final AddressInfo item = dataList.get(position);
        if (item != null) {
            holder.mTextView.setText(item.getName());
            // Only the text view takes clicks, not the whole row. The listener is read at click
            // time, and the position is fixed at bind time.
            holder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

        // The divider is set both ways, so a recycled holder never keeps a divider from an earlier
        // item.
        boolean checked = item.isChecked();
        holder.divider.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    public void setItemClickListener(TopItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface TopItemClickListener {
        public void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        // Reads dataList directly, so the list must not be null here.
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.address_selected_top_item, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;
        public View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.address_tip_text);
            divider = itemView.findViewById(R.id.address_top_divider);
        }
    }
}
