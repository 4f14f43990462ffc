package com.melvenix.android.ui.iview;

/**
 * The company list, as the view model that quits, dissolves or sets a company tells it the
 * outcome.
 */
public interface TeamOperateView {
    void showToast(String message);

    /** The operation is done; the list is reloaded. */
    void closePage();

    /** The creator's name, shown when the user cannot quit a company; empty when unknown. */
    void setCreatorName(String name);
}
