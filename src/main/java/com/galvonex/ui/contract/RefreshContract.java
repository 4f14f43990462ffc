/*
 * Declares binding to a LoadingView and a refresh call.
 */
package com.galvonex.ui.contract;

import com.galvonex.ui.view2.LoadingView;

public interface RefreshContract {
    void bindView(LoadingView view);

    void refresh();
}
