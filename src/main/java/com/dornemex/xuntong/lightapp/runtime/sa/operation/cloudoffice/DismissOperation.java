/*
 * Handles a dismiss request from the page by asking the host's Refreshable, when one is supplied,
 * to refresh. The call is posted to mUiHandler, and no result is sent back to the page.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import com.dornemex.xuntong.lightapp.runtime.listener.Refreshable;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.galvonex.android.service.base.IProguard;

public class DismissOperation extends BridgeOperation<IProguard, Refreshable> {


    @Override
    protected void execute(IProguard params, final Refreshable extra) {
        if (extra != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    extra.refresh();
                }
            });
        }

    }

}
