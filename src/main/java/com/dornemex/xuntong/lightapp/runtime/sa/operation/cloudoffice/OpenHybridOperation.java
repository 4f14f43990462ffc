/*
 * Triggers setup of one fixed hybrid app through HybridEnvManager and reports the outcome to the
 * page. The app id is a constant literal, so the payload plays no part.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridEnvManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridItemInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.SetupFlow;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.galvonex.android.service.base.IProguard;

public class OpenHybridOperation extends BaseOperation {

    @Override
    protected void execute(IProguard data) {
        //openhybrid
        HybridEnvManager.getInstance().setupApp("101091520", new SetupFlow() {
            @Override
            public void onSetupError(int errorCode, String msg, HybridAppInfo appInfo) {
                // Setup errors pass on the manager's message, but the error code is not forwarded.
                callbackFail(msg);
            }

            @Override
            public void onSetupSuccess(HybridAppInfo appInfo) {
            }

            @Override
            public void onSetupFromNet(String path, HybridItemInfo info) {
                callbackSuccess(null);
            }
        }, true);
    }

}
