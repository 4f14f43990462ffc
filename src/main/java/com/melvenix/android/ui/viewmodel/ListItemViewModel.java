package com.melvenix.android.ui.viewmodel;

/**
 * Lifecycle-aware handler for clicks and long clicks on list items of type M.
 */
public interface ListItemViewModel<M> extends LifecycleViewModel {
    void onItemClick(int position, M item);
    boolean onItemLongClick(int position, M item);
}
