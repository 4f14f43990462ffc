/*
 * Forwards the page's request to the host's LifecycleListener by calling its onPause on
 * mUiHandler. A missing listener makes this a no-op, and no result is sent back to the page.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.LifecycleListener;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.galvonex.android.service.base.IProguard;

public class ScrollTopOperation extends BridgeOperation<IProguard, LifecycleListener> {


    @Override
    protected void execute(IProguard params, final LifecycleListener extra) {
        //执行onpause
        if (extra != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    extra.onPause();
                }
            });
        }
    }

}
