/*
 * RecyclerView adapter that shows one row per app authorization: the app name and a switch that is
 * on for any non-zero status. The switch and the whole row share one click handler. That handler
 * flips the item's status in place before it calls the listener, so the listener sees the new
 * value. setData keeps the caller's list reference and does not notify.
 */
package com.galvonex.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.request.AppPersonAuthListReq;
import com.galvonex.ui.adapter.viewholder.AppPersonalAuthViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AppPersonalAuthAdapter<T extends AppPersonAuthListReq.PersonAuth> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> items = new ArrayList<>();
    private OnAuthItemClickListener<T> listener;

    public void setListener(OnAuthItemClickListener<T> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // No context is held, so rows are inflated with the parent's context.
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_app_personal_auth, viewGroup, false);
        return new AppPersonalAuthViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        AppPersonalAuthViewHolder holder = (AppPersonalAuthViewHolder) viewHolder;
        AppPersonAuthListReq.PersonAuth authItem = items.get(i);
        // One listener object serves both the switch and the row, so a tap on either flips the
        // status once.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-zero status becomes 0; 0 becomes 1. For example, 1 becomes 0 and 2
                // becomes 0.
                authItem.setStatus(authItem.getStatus() != 0 ? 0 : 1);
                if (listener != null) {
                    listener.onItemClick((T) authItem);
                }
            }
        };
        holder.getListItem().getSingleHolder().setSwitchClickListener(clickListener);
        holder.itemView.setOnClickListener(clickListener);
        holder.getListItem().getSingleHolder().setTitle(authItem.getAppName());
        // The switch is on for any non-zero status; 0 shows off, and 1 or 2 show on.
        holder.getListItem().getSingleHolder().setSwitchCheck(authItem.getStatus() != 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the reference without copying; status changes made by clicks therefore change the
     * caller's list items too.
     */
    public void setData(List<T> data) {
        this.items = data;
    }

    public interface OnAuthItemClickListener<T> {
        void onItemClick(T result);
    }
}
