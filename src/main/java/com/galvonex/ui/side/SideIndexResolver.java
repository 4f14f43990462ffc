/*
 * Maps a side-bar index and its label to a list position.
 */
package com.galvonex.ui.side;

public interface SideIndexResolver {
    int resolvePosition(int sideIndex, String text);
}
