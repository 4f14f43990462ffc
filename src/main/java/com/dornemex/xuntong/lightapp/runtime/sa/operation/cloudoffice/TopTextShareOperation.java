/*
 * Hands the page's share-text payload to the host's ShareListener inside a Runnable posted to
 * mUiHandler. The data is passed as received, even if null, and no result is returned to the page.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ShareListener;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.TopTextShareData;

public class TopTextShareOperation extends BridgeOperation<TopTextShareData, ShareListener> {

    @Override
    protected void execute(final TopTextShareData data, final ShareListener extra) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (extra != null) {
                    extra.onTextShare(data);
                }
            }
        });
    }

}
