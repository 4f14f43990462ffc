/*
 * Shows a list of RoleInfo2 entries as radio-style rows, each inflated and held by a
 * RoleViewHolder. setData swaps in the whole list. The check state lives on each RoleInfo2, and
 * the holder writes it back there whenever its radio button changes.
 */
package com.galvonex.newappcenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.newappcenter.data.RoleInfo2;

import java.util.ArrayList;
import java.util.List;

public class AppRoleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RoleInfo2> roles = new ArrayList<>();

    @Override
    public int getItemCount() {
        // A null list passed to setData counts as empty instead of throwing.
        return roles == null ? 0 : roles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RoleViewHolder) {
            RoleViewHolder viewHolder = (RoleViewHolder) holder;
            RoleInfo2 item = roles.get(position);
            if(item != null){
                // The holder must point at this item before setChecked runs, so that its check
                // listener writes to this item and not to one bound earlier.
                viewHolder.roleInfo = item;
                viewHolder.radioCheck.setChecked(viewHolder.roleInfo.checked);
                viewHolder.nameView.setText(item.name);
                viewHolder.countView.setText(item.roleCount);
                viewHolder.rightIcon.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context from AppContextHolder, attaching to the parent
        // only for layout params.
        View itemView = LayoutInflater.from(AppContextHolder.getAppContext()).inflate(RoleViewHolder.layoutId, parent, false);
        return new RoleViewHolder(itemView);
    }

    public void setData(List<RoleInfo2> listData) {
        roles = listData;
    }

}
