package com.galvonex.common.ui.adapter.recyclerview.base;

import java.util.List;

/**
 * One view type of a {@link com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter}.
 * The adapter asks {@link #getItemLayoutId()}, {@link #isForViewType} and {@link #convert}; the
 * item types of the app name these steps in several ways (getLayoutId, isForItem/matches,
 * bindView/bindItem/bind), so each of those names hands on to the next one and an item type
 * overrides whichever it uses.
 */
public interface RecyclerItemDelegate<T> {

    default int getItemLayoutId() {
        return getLayoutId();
    }

    default int getLayoutId() {
        return 0;
    }

    default boolean isForViewType(T item, int position) {
        return isForItem(item, position);
    }

    default boolean isForItem(T item, int position) {
        return matches(item, position);
    }

    default boolean matches(T item, int position) {
        return true;
    }

    default void convert(ViewHolder holder, T item, int position) {
        bindView(holder, item, position);
    }

    default void convert(ViewHolder holder, T item, int position, List<Object> payloads) {
        convert(holder, item, position);
    }

    default void bindView(ViewHolder holder, T item, int position) {
        bindItem(holder, item, position);
    }

    default void bindItem(ViewHolder holder, T item, int position) {
        bind(holder, item, position);
    }

    default void bind(ViewHolder holder, T item, int position) {
    }
}
