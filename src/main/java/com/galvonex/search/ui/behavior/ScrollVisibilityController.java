/*
 * Contract the scroll behaviors use to show, hide and query a view's visibility state, which is
 * either HIDDEN or VISIBLE.
 */
package com.galvonex.search.ui.behavior;

public interface ScrollVisibilityController {
    int HIDDEN = 0, VISIBLE = 1;
    void show();
    void hide();
    int getState();
    void setOffset(float y);
    void setMode(int mode);
}
