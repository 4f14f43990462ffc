package com.melvenix.android.ui.baseview;

import android.view.View;

/**
 * Holds the views of one row, looked up once from the row's view.
 */
public abstract class BaseViewHolder {

    public final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
