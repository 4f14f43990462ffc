/*
 * Drives the host web view's history from a page request, where GoBackData.type selects clearing
 * history, stepping back one entry, or reloading. The whole decision runs inside a Runnable posted
 * to mUiHandler, so the callback is sent from there too. A null navigator or payload fails with an
 * empty message.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.nav.GoBackData;

public class GoBackOperation extends BridgeOperation<GoBackData, WebNavigator> {

    @Override
    protected void execute(final GoBackData data, final WebNavigator extra) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (extra != null && data != null) {
                    // A type other than 0, 1 or 2 matches no case, so neither success nor failure
                    // is sent.
                    switch (data.type) {
                        case 0://clearHistory

                            extra.clearHistory();
                            callbackSuccess(null);
                            break;
                        case 1://goback

                            // Going back fails with an empty message when no previous entry
                            // exists, for example on the first page loaded.
                            if (extra.canGoBackOrForward(-1)) {
                                extra.goBackOrForward(-1);
                                callbackSuccess(null);
                            } else {
                                callbackFail("");
                            }
                            break;
                        case 2://reload

                            extra.reload();
                            callbackSuccess(null);
                            break;
                    }
                } else {
                    callbackFail("");
                }

            }
        });
    }

}
