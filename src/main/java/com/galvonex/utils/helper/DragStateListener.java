/*
 * Drag start and end hooks that ItemDragHelperCallback calls on view holders implementing them.
 */
package com.galvonex.utils.helper;

public interface DragStateListener {
    void onDragStart();
    void onDragEnd();
}
