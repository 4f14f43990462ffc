/*
 * Recycler adapter that lists discovered cast devices and shows each row in one of three states:
 * not selected, connecting or connected. A tap selects a device, moves it to the top and reports
 * it to the listener, and further taps are ignored until updateConnectionState sets the selected
 * device back to null. Rows are matched to the selected device by uid. selectedPosition caches the
 * row index recorded while binding, so that connection updates can redraw just that row.
 * updateDevices replaces the whole list and keeps the selected device first.
 */
package com.galvonex.cast.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.galvonex.cast.R;

import java.util.List;

/**
 * 连接绑定
 */
public class BrowseAdapter extends RecyclerView.Adapter {
    /**
     * 设备选择监听
     */
    private OnDeviceSelectedListener itemSelectListener;
    /**
     * 设备集合
     */
    private List<LelinkServiceInfo> devices;
    /**
     * 点击监听
     */
    private View.OnClickListener onClickListener = new ItemClickListener();
    /**
     * 选中的设备
     */
    private LelinkServiceInfo selectedDevice;
    /**
     * 选中的位置
     */
    private int selectedPosition = -1;
    /**
     * 是否已连接
     */
    private boolean isConnected;

    /**
     * The list is kept, not copied, and is later cleared, refilled and reordered in place, so it
     * must be mutable.
     */
    public BrowseAdapter(List<LelinkServiceInfo> devices) {
        this.devices = devices;
    }

    public void bindHolder(BrowseViewHolder holder, int position) {
        holder.nameText.setText(devices.get(position).getName());
        // The position is stored as a tag so that the shared click listener can look up which
        // device was tapped.
        holder.itemView.setTag(Integer.valueOf(position));
        holder.itemView.setOnClickListener(onClickListener);

        // Matching is by uid, so a fresh LelinkServiceInfo object for the same device still binds
        // as selected.
        if (selectedDevice == null ||
            !TextUtils.equals(selectedDevice.getUid(), devices.get(position).getUid())) {//非当前选中设备
            holder.stateNoView.setVisibility(View.VISIBLE);
            holder.connectedView.setVisibility(View.GONE);
            holder.connectingView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.cast_home_browse_normal);
        } else {
            holder.stateNoView.setVisibility(View.GONE);
            if (isConnected) {
                holder.connectingView.setVisibility(View.GONE);
                holder.connectedView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.cast_home_browse_connected);
            } else {
                holder.connectedView.setVisibility(View.GONE);
                holder.connectingView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.cast_home_browse_normal);
            }
            // Recorded as a side effect of binding. After updateDevices resets it to -1, it is
            // restored only when the selected row is bound again.
            selectedPosition = position;
        }
    }

    /**
     * @param itemSelectListener 设备选择监听
     */
    public void setItemSelectListener(
            OnDeviceSelectedListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * @param state 实时更新设备连接状态
     */
    public void updateConnectionState(DeviceConnectionState state) {
        // A null device in the state clears the selection, and after that the adapter accepts taps
        // again.
        this.selectedDevice = state.getLelinkServiceInfo();
        isConnected = state.isConnected();
        // Fast path: if the cached row still holds the same uid, only that row is redrawn.
        // Example: selectedPosition is 2 and the new state names devices[2], which gives a single
        // notifyItemChanged(2).
        if (selectedPosition != -1 && selectedDevice != null//更新状态,position位置已记录,可以直接刷新
            && TextUtils.equals(selectedDevice.getUid(), devices.get(selectedPosition).getUid())) {
            notifyItemChanged(selectedPosition);
            return;
        }
        // Otherwise the old row is redrawn so it drops its selected look. The new device, if there
        // is one, is found by a linear uid search, and only the first match is refreshed.
        if (selectedPosition != -1) {//更新非选中设备
            notifyItemChanged(selectedPosition);
        }

        if (selectedDevice == null) { //无选中设备
            return;
        }

        for (int i = 0; i < devices.size(); i++) {
            if (TextUtils.equals(selectedDevice.getUid(), devices.get(i).getUid())) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * @param list 更新设备列表
     */
    public void updateDevices(List<LelinkServiceInfo> list) {
        // remove relies on LelinkServiceInfo equality, and the caller's list is itself modified
        // before it is copied into devices.
        if (selectedDevice != null && list.remove(selectedDevice)) {//先拿出，再添加。这样可以将其置顶显示
            list.add(0, selectedDevice);
        }
        devices.clear();
        devices.addAll(list);
        // Indices may have shifted, so the cached row is dropped and rebinding records it anew.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public BrowseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cast_item_browse, parent, false);
        return new BrowseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BrowseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * 子项
     */
    static class BrowseViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;//设备名
        private View stateNoView;//初始状态
        private View connectingView;//连接中状态
        private View connectedView;//已连接状态
        private ImageView iconView;//图片

        private BrowseViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.cast_item_browse_name);
            stateNoView = itemView.findViewById(R.id.cast_item_browse_state_no);
            connectingView = itemView.findViewById(R.id.cast_item_browse_state_connecting);
            connectedView = itemView.findViewById(R.id.cast_item_browse_state_connected);
            iconView = itemView.findViewById(R.id.cast_item_browse_icon);
        }
    }


    /**
     * 设备选择
     */
    public interface OnDeviceSelectedListener {

        /**
         * 设备选择时回调,处理连接或其他逻辑
         *
         * @param device 设备
         */
        void onDeviceSelected(LelinkServiceInfo device);
    }

    /**
     * 点击子项时监听
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A selection is already connecting or connected, and it must be cleared through
            // updateConnectionState before another tap counts.
            if (selectedDevice != null) {
                return;
            }

            if (itemSelectListener != null) {
                int position = (Integer) v.getTag();
                LelinkServiceInfo device = devices.get(position);//选中的项
                selectedDevice = device;
                isConnected = false;//重置为未连接
                // Example: tapping row 3 removes it and inserts it at 0, so old rows 0 to 2 shift
                // down to 1 to 3.
                if (position != 0) {//当位置不在第一个时,移到第一个
                    devices.remove(position);
                    devices.add(0, device);
                    notifyItemRangeChanged(0, position);//更新到position位置前
                } else {
                    notifyItemChanged(position);
                }
                // The listener is called after the list is reordered, so the chosen device is
                // already at index 0.
                itemSelectListener.onDeviceSelected(device);
            }
        }
    }
}
