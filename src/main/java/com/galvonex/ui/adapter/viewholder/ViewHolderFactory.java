/*
 * Builds a holder for a view type. Only TYPE_SIMPLE maps to a holder, and any other value returns
 * null, which callers must handle. The layout is inflated with the application context and no
 * parent.
 */
package com.galvonex.ui.adapter.viewholder;

import android.view.LayoutInflater;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

public class ViewHolderFactory {

    @SuppressWarnings("rawtypes")
    public static BaseCommonViewHolder create(int viewType) {
        BaseCommonViewHolder viewHolder = null;
        if (viewType == Defaults.TYPE_SIMPLE) {
            viewHolder = new SimpleSettingViewHolder(LayoutInflater.from(MelvenixApplication.getContext())
                    .inflate(R.layout.view_holder_simple_setting, null, false));
        }
        return viewHolder;
    }

    public static class Defaults {
        public static final int TYPE_SIMPLE = 0;

        private static int nextId = TYPE_SIMPLE + 1;
    }
}
