/*
 * Holds the views of one role row and keeps its radio button in step with the bound RoleInfo2. A
 * tap anywhere on the row toggles the radio button, which is itself made non-clickable so that the
 * row handles taps. Every check change is written back into roleInfo.checked. The adapter must set
 * roleInfo before calling setChecked so that the write lands on the right item.
 */
package com.galvonex.newappcenter.adapter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.appcenter.AppCenterR;
import com.galvonex.newappcenter.data.RoleInfo2;

public class RoleViewHolder extends RecyclerView.ViewHolder {
    /**
     * The layout must contain the ids looked up below. radioCheck in particular is used right away
     * in the constructor.
     */
    public static final int layoutId = AppCenterR.LayoutRes.role_select_item;
    public RadioButton radioCheck;
    public TextView nameView;
    public TextView countView;
    public RoleInfo2 roleInfo;
    public View rightIcon;
    public View divider;

    public RoleViewHolder(@NonNull View itemView) {
        super(itemView);
        radioCheck = itemView.findViewById(AppCenterR.IdRes.common_role_item_iv_check);
        nameView = itemView.findViewById(AppCenterR.IdRes.common_role_item_tv_name);
        countView = itemView.findViewById(AppCenterR.IdRes.common_role_item_tv_count);
        divider = itemView.findViewById(AppCenterR.IdRes.divider);
        rightIcon = itemView.findViewById(AppCenterR.IdRes.common_role_item_iv_righticon);
        // Field initializers run before this constructor body, so both listener fields are already
        // set here.
        itemView.setOnClickListener(clickListener);
        radioCheck.setClickable(false);
        radioCheck.setOnCheckedChangeListener(checkedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes made while no item is bound are not recorded.
            if(roleInfo != null && buttonView == radioCheck){
                roleInfo.checked = isChecked;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RoleViewHolder.this.getAdapterPosition();
            // With no bound item a tap does nothing. Otherwise it flips the button, which fires
            // the check listener above.
            if(roleInfo != null){
                radioCheck.setChecked(!radioCheck.isChecked());
            }
        }
    };
}
