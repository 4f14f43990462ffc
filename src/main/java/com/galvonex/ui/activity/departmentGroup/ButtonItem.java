/*
 * Holds the label for a button row; getText returns an empty string instead of null.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.text.TextUtils;

public class ButtonItem {
    private String text;

    public ButtonItem(String text) {
        this.text = text;
    }

    public String getText() {
        return TextUtils.isEmpty(text) ? "" : text;
    }
}
