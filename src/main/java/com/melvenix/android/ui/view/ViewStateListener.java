/*
 * Callbacks for changes in a view's visibility and expanded state.
 */
package com.melvenix.android.ui.view;

public interface ViewStateListener {
    void onVisibilityChanged(boolean visible);
    void onExpandChanged(boolean expand);
}
