package com.galvonex.common.ui.adapter.recyclerview.base;

/**
 * An item type whose layout is named by {@link #getItemViewLayoutId()}.
 */
public interface ItemViewDelegate<T> extends RecyclerItemDelegate<T> {

    int getItemViewLayoutId();

    @Override
    default int getItemLayoutId() {
        return getItemViewLayoutId();
    }
}
