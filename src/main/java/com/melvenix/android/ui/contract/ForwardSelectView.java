package com.melvenix.android.ui.contract;

/**
 * The forward-target picker: whether one or several targets are chosen.
 */
public interface ForwardSelectView {
    void setMultiForwardMode(boolean isMultiMode);
}
