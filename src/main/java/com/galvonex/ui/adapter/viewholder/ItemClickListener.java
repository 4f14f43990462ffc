package com.galvonex.ui.adapter.viewholder;

/**
 * Taps on a row of a list, with the row's data and its position.
 */
public interface ItemClickListener<T> {
    void onClick(T item, int position);
}
