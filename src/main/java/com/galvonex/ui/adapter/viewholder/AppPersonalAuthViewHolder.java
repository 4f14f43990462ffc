/*
 * A RecyclerView holder for a personal authorization row that caches the list item and the
 * divider. Only the list item has a getter, so the divider is not reachable from outside.
 */
package com.galvonex.ui.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.common.CommonListItem;

public class AppPersonalAuthViewHolder extends RecyclerView.ViewHolder {

    private CommonListItem listItem;
    private View dividerLine;

    public AppPersonalAuthViewHolder(View itemView) {
        super(itemView);

        listItem = (CommonListItem) itemView.findViewById(R.id.common_list_item);
        dividerLine = itemView.findViewById(R.id.v_divide_line);
    }

    public CommonListItem getListItem() {
        return listItem;
    }

}
