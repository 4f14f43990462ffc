package com.melvenix.android.ui.homemain;

import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.KDBaseFragment;
import com.galvonex.ui.titlebar.CommonTitleBar;

/**
 * Base of a home tab page with the common title bar: the page binds the bar of its layout with
 * initTitleBar (or its own lookup, then setupTitleBar), and sets up the bar's buttons in
 * bindToolbarClick.
 */
public abstract class BaseFragmentHomeMainFeature extends KDBaseFragment {

    protected CommonTitleBar titleBar;

    protected void initTitleBar(View container) {
        titleBar = container.findViewById(R.id.common_titlebar);
        setupTitleBar(titleBar);
    }

    /** Sets up the buttons of the page's bar (none when the layout has no bar). */
    protected void setupTitleBar(CommonTitleBar bar) {
        if (bar != null) {
            bindToolbarClick();
        }
    }

    protected abstract void bindToolbarClick();
}
