/*
 * Receives label selections from the side bar and the end of each touch.
 */
package com.galvonex.ui.side;

public interface SideSelectCallback {
    void onLetterSelected(int position, String letter);

    void onCancel();
}
