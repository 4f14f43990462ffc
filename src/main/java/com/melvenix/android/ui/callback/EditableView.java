package com.melvenix.android.ui.callback;

/**
 * A screen whose selection can be switched between editable and fixed.
 */
public interface EditableView {
    void setEditable(boolean editable);
}
