/*
 * Receives the from and to adapter positions of each drag move reported by ItemDragHelperCallback.
 */
package com.galvonex.utils.helper;

public interface ItemMoveListener {
    void onItemMoved(int from, int to);
}
