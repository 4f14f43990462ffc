/*
 * Base for the file-explorer row binders: it holds the activity, the click listener and the config
 * that subclasses use when they bind rows.
 */
package com.galvonex.filemanager.ui.adapter.item;

import android.app.Activity;

import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.contract.FileItemListener;

public abstract class BaseFileItemBinder<T extends FEItemData> implements RecyclerItemDelegate<T> {
    protected Activity mAct;
    FileItemListener listener;
    FEConfig config;

    BaseFileItemBinder(Activity mAct, FileItemListener listener, FEConfig config) {
        this.mAct = mAct;
        this.listener = listener;
        this.config = config;
    }

    /**
     * Total row count as reported by the listener, or 0 when there is no listener. Subclasses
     * compare it with a position to hide the divider on the last row.
     */
    int getCount() {
        int count = 0;
        if (this.listener != null) {
            count = this.listener.getItemCount();
        }
        return count;
    }
}
