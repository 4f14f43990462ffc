/*
 * A RecyclerView holder for a permission setting row. It finds the shared list item, the
 * description text and the divider once at construction. It exposes all three through getters, so
 * the adapter sets their content and visibility for each row.
 */
package com.galvonex.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.common.CommonListItem;

public class AppPermissionSettingViewHolder extends RecyclerView.ViewHolder {

    private CommonListItem listItem;
    private TextView descText;
    private View dividerLine;

    public AppPermissionSettingViewHolder(View itemView) {
        super(itemView);

        listItem = (CommonListItem) itemView.findViewById(R.id.common_list_item);
        descText = (TextView) itemView.findViewById(R.id.tv_desc);
        dividerLine = itemView.findViewById(R.id.v_divide_line);
    }

    public CommonListItem getListItem() {
        return listItem;
    }

    public TextView getDescText() {
        return descText;
    }

    public View getDividerLine() {
        return dividerLine;
    }
}
