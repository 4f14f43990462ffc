/*
 * Narrows the multi-type adapter to a single layout by registering one delegate that accepts every
 * item, so each row has view type 0 and is inflated from the given layout id. The delegate
 * forwards both kinds of bind to this class. Plain binds go to the abstract convert, and payload
 * binds go to the four-argument convert, which falls back to a full bind.
 */
package com.galvonex.common.ui.adapter.recyclerview;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Single-layout adapter: every item is bound by {@link #convert} into {@code layoutId}.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    protected final int mLayoutId;

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
        // Registered in the constructor, so it is delegate 0 and, because it matches every item,
        // wins over any delegate added later.
        addItemViewDelegate(new RecyclerItemDelegate<T>() {
            @Override
            public int getItemLayoutId() {
                return mLayoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                CommonAdapter.this.convert(holder, item, position);
            }

            @Override
            public void convert(ViewHolder holder, T item, int position, List<Object> payloads) {
                CommonAdapter.this.convert(holder, item, position, payloads);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * Partial rebind with the payloads given to notifyItemChanged; binds in full unless overridden.
     */
    protected void convert(ViewHolder holder, T t, int position, List<Object> payloads) {
        convert(holder, t, position);
    }
}
