/*
 * Lets a popup owner supply the top system-window inset and receive the PopupWindow through
 * onPopupShown.
 */
package com.galvonex.im;

import android.widget.PopupWindow;

public interface PopupInsetsCallback {

    int getSystemWindowInsetTop();

    void onPopupShown(PopupWindow window);
}
