/*
 * Shows ListItem rows as role rows in a RecyclerView, every row with the same layout and holder.
 * Binding fills name, member count and tick from the row's RoleItem and hides the arrow. A tap
 * flips the item's checked flag, rebinds that row and then calls the role's clickListener, so the
 * state lives in the items rather than in the views.
 */
package com.galvonex.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.ui.adapter.item.ListItem;
import com.galvonex.ui.adapter.item.RoleItem;
import com.galvonex.ui.adapter.viewholder.ItemViewType;
import com.galvonex.ui.adapter.viewholder.RoleViewHolder;
import com.jgxxjs.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of company roles to pick from. A tap on a role row flips its tick, redraws the row and
 * then tells the role's clickListener.
 */
public class RoleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ListItem> items = new ArrayList<>();

    /** The list is kept, not copied: later changes to it show after notifyDataSetChanged. */
    public void setData(List<ListItem> data) {
        // A null list becomes an empty one, so the count and position lookups never see null.
        items = data != null ? data : new ArrayList<ListItem>();
    }

    public List<ListItem> getData() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the row itself; onCreateViewHolder builds a role holder for any
        // type.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.role_select_item, parent, false);
        return new RoleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        // Rows that are not role items are left as bound before, since this adapter only knows how
        // to draw roles.
        if (item.viewType != ItemViewType.ViewType.ROLE_ITEM || !(item.data instanceof RoleItem)) {
            return;
        }
        final RoleItem role = (RoleItem) item.data;
        final RoleViewHolder roleHolder = (RoleViewHolder) holder;
        roleHolder.nameView.setText(role.roleName);
        roleHolder.descView.setText(role.personCount);
        roleHolder.checkView.setChecked(role.checked);
        // The tick follows the row; the button itself takes no touches.
        roleHolder.checkView.setClickable(false);
        roleHolder.arrowView.setVisibility(View.GONE);
        // Set on every bind, replacing the listener of whatever row this recycled view showed
        // before.
        roleHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because rows may have moved since binding;
                // NO_POSITION means the row is being removed or not laid out yet.
                int pos = roleHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The flag is flipped before the listener runs, so clickListener sees the new
                // checked state; notifyItemChanged rebinds the row to show it.
                role.checked = !role.checked;
                notifyItemChanged(pos);
                if (role.clickListener != null) {
                    role.clickListener.onClick(role, pos);
                }
            }
        });
    }
}
