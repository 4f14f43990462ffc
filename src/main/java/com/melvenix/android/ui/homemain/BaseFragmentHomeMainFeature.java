package com.melvenix.android.ui.homemain;

import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.KDBaseFragment;
import com.galvonex.ui.titlebar.CommonTitleBar;

/**
 * Base of a home tab page with the common title bar: the page binds the bar of its layout with
 * initTitleBar, and sets up the bar's buttons in bindToolbarClick.
 */
public abstract class BaseFragmentHomeMainFeature extends KDBaseFragment {

    protected CommonTitleBar titleBar;

    protected void initTitleBar(View container) {
        titleBar = container.findViewById(R.id.common_titlebar);
        if (titleBar != null) {
            bindToolbarClick();
        }
    }

    protected abstract void bindToolbarClick();
}
