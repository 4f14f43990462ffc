/*
 * Shows one row per open mode, with a title and icon, and marks the row whose mode matches the
 * stored selection.
 */
package com.galvonex.filemanager.ui.adapter;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.filemanager.bean.FEOModeData;
import com.galvonex.module.filemanager.R;

import java.util.List;

public class OpenModeAdapter extends CommonAdapter<FEOModeData> {
    /**
     * Starts with the YZJ_OWN mode's value selected until setOpenMode changes it.
     */
    private int selectedMode = OpenMode.YZJ_OWN.getValue();

    public OpenModeAdapter(Context context, List<FEOModeData> dataList) {
        super(context, R.layout.item_open_mode_select, dataList);
    }

    @Override
    protected void convert(ViewHolder holder, FEOModeData data, int position) {
        holder.setText(R.id.tv_title, data.getTitle());
        holder.setImageResource(R.id.iv_icon, data.getTypeIconRes());
        // Only the row whose open mode equals the stored value shows the select mark; the divider
        // shows only on the first row.
        holder.setVisible(R.id.iv_select, selectedMode == data.getOpenMode());
        holder.setVisible(R.id.divider, position == 0);
    }

    /**
     * Only stores the value: rows show the new selection the next time they are bound.
     */
    public void setOpenMode(int openMode) {
        this.selectedMode = openMode;
    }
}
