/*
 * RecyclerView adapter that draws one row per auth type: its name as the title, an optional
 * description line, and a divider under every row except the last. Row taps go to the listener set
 * through setListener, with the item cast to T. setData stores the given list itself, and
 * notifying the view is left to the caller.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.request.AppAuthTypeListRequest;
import com.galvonex.ui.adapter.viewholder.AppPermissionSettingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AppPermissionSettingAdapter<T extends AppAuthTypeListRequest.AuthType> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> items = new ArrayList<>();
    private Activity activity;
    private OnAuthTypeClickListener<T> listener;
    public AppPermissionSettingAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnAuthTypeClickListener<T> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(activity).inflate(R.layout.viewholder_app_permission_setting, viewGroup, false);
        return new AppPermissionSettingViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        AppPermissionSettingViewHolder holder = (AppPermissionSettingViewHolder) viewHolder;
        // The item is captured by the click listener below, so each row reports the item it was
        // bound with.
        AppAuthTypeListRequest.AuthType authType = items.get(i);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setListener is called are ignored.
                if (listener != null) {
                    listener.onItemClick((T) authType);
                }
            }
        });
        holder.getListItem().getSingleHolder().setTitle(authType.getName());
        // Only the last row hides its divider; with 3 items, rows 0 and 1 show it and row 2 hides
        // it. Both branches set visibility because recycled holders keep their previous state.
        if (i == getItemCount() - 1) {
            holder.getDividerLine().setVisibility(View.GONE);
        } else {
            holder.getDividerLine().setVisibility(View.VISIBLE);
        }
        // A null or empty description hides the text view; otherwise the text is shown and set.
        if (TextUtils.isEmpty(authType.getDesc())) {
            holder.getDescText().setVisibility(View.GONE);
        } else {
            holder.getDescText().setVisibility(View.VISIBLE);
            holder.getDescText().setText(authType.getDesc());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<T> data) {
        // Keeps a reference to the caller's list, not a copy, so later changes to that list appear
        // after the next notify.
        this.items = data;
    }

    public interface OnAuthTypeClickListener<T> {
        void onItemClick(T item);
    }
}
