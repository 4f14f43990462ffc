/*
 * Routes the single-layout adapter's payload bind to convertPayloads, so subclasses override that
 * method for partial updates; without an override, a payload bind redoes the full convert.
 */
package com.galvonex.common.ui.adapter.recyclerview;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Single-layout adapter whose items also rebind in part from notifyItemChanged payloads
 * ({@link #convertPayloads}).
 */
public abstract class CommonPayloadsAdapter<T> extends CommonAdapter<T> {

    public CommonPayloadsAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, T t, int position, List<Object> payloads) {
        convertPayloads(holder, t, position, payloads);
    }

    /**
     * Reached only when notifyItemChanged supplied a non-empty payload list.
     */
    protected void convertPayloads(ViewHolder holder, T t, int position, List<Object> payloads) {
        convert(holder, t, position);
    }
}
