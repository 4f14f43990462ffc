/*
 * Casts findViewById's result to whatever type the call site expects. A wrong type fails there
 * with ClassCastException.
 */
package com.galvonex.common.util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }
}
