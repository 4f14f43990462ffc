/*
 * A plain holder, not a RecyclerView.ViewHolder, that caches the nested RecyclerView of a row.
 */
package com.galvonex.ui.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class AppListHolder {

    public RecyclerView appList;

    public AppListHolder(View itemView) {
        appList = (RecyclerView) itemView.findViewById(R.id.rv_app_list);
    }

}
