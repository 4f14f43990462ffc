/*
 * Renders one organisation row from an OrganStructItem: the org's name, its person count, an
 * optional divider and, in checkable mode, a check icon that reflects the item's checked state.
 * Holders are inflated from the fixed org layout, and binding reads the row data from the item's
 * OrgInfo. Taps on the check icon go to the OrgClickListener set via setClickListener, together
 * with the OrgInfo and the item. The provider never changes the checked state itself, so the
 * listener must update the item and cause a rebind before the icon changes.
 */
package com.galvonex.contact.navorg.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.galvonex.contact.navorg.items.OrganStructItem;

public class OrgProvider extends yzj.multitype.ItemViewProvider {

    private OrgClickListener clickListener;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object o) {
        OrganStructItem item = (OrganStructItem) o;
        bindItem((OrgViewHolder) viewHolder, item);
    }

    protected void bindItem(OrgViewHolder holder, OrganStructItem item) {
        final OrgInfo orgInfo = item.getOrgInfo();
        holder.nameText.setText(orgInfo.getName());
        holder.countText.setText(orgInfo.getPersonCount());
        // Both branches set visibility explicitly because holders are recycled and would otherwise
        // keep the previous row's divider state.
        if (item.isShowDivider()) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        // The check drawable is chosen only for checkable rows. When the icon is hidden, its image
        // is left as it was.
        if (item.isCheckable()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            if (item.isChecked()) {
                holder.checkIcon.setImageResource(R.drawable.common_select_check);
            } else {
                holder.checkIcon.setImageResource(R.drawable.common_select_uncheck);
            }
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        // orgInfo and item are captured on each bind, so a recycled holder reports the item it
        // currently shows. The null check makes the listener optional.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCheckClick(orgInfo, item);
                }
            }
        });
    }

    public void setClickListener(OrgClickListener arg) {
        this.clickListener = arg;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createOrgHolder(layoutInflater, viewGroup);
    }

    protected OrgViewHolder createOrgHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View v = layoutInflater.inflate(R.layout.act_organstruct_orgs, viewGroup, false);
        return new OrgViewHolder(v);
    }

    public interface OrgClickListener {

        void onCheckClick(OrgInfo orgInfo, OrganStructItem item);
    }

    /**
     * Caches the row's child views once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    class OrgViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView countText;
        private RelativeLayout rootLayout;
        private View dividerView;
        private ImageView checkIcon;

        public OrgViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_orginfo_name);
            countText = itemView.findViewById(R.id.tv_person_count);
            rootLayout = itemView.findViewById(R.id.rl_contain_root);
            dividerView = itemView.findViewById(R.id.divider_line);
            checkIcon = itemView.findViewById(R.id.left_check_icon);
        }
    }
}
