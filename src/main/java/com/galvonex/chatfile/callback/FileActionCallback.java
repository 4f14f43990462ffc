/*
 * Item events from a file list. Updates and toggles carry the item id and list position, and
 * selection passes a value of the second type.
 */
package com.galvonex.chatfile.callback;

/**
 * 描述：群空间公文列表Item操作事件Callback
 */
public interface FileActionCallback<T, V> {

    void onItemUpdated(String id, int position, T mData);

    void onItemToggled(String id, boolean toggled, int position, T mData);

    void onItemSelected(V mData);

    void onItemMoved(T folder, int position);

}
