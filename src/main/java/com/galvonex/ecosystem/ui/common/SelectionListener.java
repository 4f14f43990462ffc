/*
 * Callbacks for a node's check change and click, each carrying its position and checked state.
 */
package com.galvonex.ecosystem.ui.common;

public interface SelectionListener<T> {
    void onCheckChanged(int position, T nodeItem, boolean isChecked);
    void notifyItemClick(int position, T nodeItem, boolean isChecked);
}
