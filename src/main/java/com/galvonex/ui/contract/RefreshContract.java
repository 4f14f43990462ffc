package com.galvonex.ui.contract;

import com.galvonex.ui.view.RefreshView;

/**
 * Minimal contract: bind a view and trigger a refresh.
 */
public interface RefreshContract {
    void bindView(RefreshView view);

    void refresh();
}
