/*
 * Passes a page's navigation bar style to the container through the NavigationStyleSetter that
 * BridgeOperation supplies, answering only after the style is applied.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.ui;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.NavigationStyleSetter;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.galvonex.android.service.base.IProguard;

/**
 * ui.changeNavStyle: hands the page's navigation bar style to the container (0 is the
 * transparent, full-screen bar).
 */
public class NavStyleOperation extends BridgeOperation<NavStyleOperation.Params, NavigationStyleSetter> {

    public static class Params implements IProguard {
        public int style;
    }

    @Override
    protected void execute(final Params params, final NavigationStyleSetter setter) {
        // With no setter or no params the call fails with an empty message.
        if (setter == null || params == null) {
            callbackFail("");
            return;
        }
        // The change runs through mUiHandler, so callbackSuccess follows setStyle there rather
        // than firing at once.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                setter.setStyle(params.style);
                callbackSuccess(null);
            }
        });
    }
}
