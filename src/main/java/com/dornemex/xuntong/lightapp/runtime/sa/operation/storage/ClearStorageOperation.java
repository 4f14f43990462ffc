/*
 * Bridge operation that clears an app's stored data and reports the outcome to the page. The
 * callback supplies the app id, StorageEncryptionSwitch picks which store is cleared, and success
 * is reported only after clearing returns.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.storage;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.HybridStorageDataHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppInfoProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.StorageData;
import com.galvonex.log.Logger;

import java.io.IOException;

public class ClearStorageOperation
        extends BridgeOperation<StorageData, AppInfoProvider> {

    @Override
    protected void execute(StorageData params,
                           AppInfoProvider callback) {
        // Without a callback there is no app id, so the call fails at once with a localized
        // message.
        if (null == callback) {
            callbackFail(ResourceUtils.getString(R.string.js_bridge_9));
            return;
        }
        // Shared storage uses the fixed key "LocalStorage" instead of the app's id, so every
        // shared request clears one common area.
        String appId = params.shared
                ? "LocalStorage"
                : callback.getAppId();
        // On IOException the method returns early, so a success is never sent after a failure.
        if (StorageEncryptionSwitch.isEnabled()) {
            try {
                StorageCleaner.getInstance()
                        .clear(mActivity,
                                Me.get().open_eid, appId);
            } catch (IOException e) {
                // A failed file clear is printed and reported as a failure.
                e.printStackTrace();
                callbackFail(e.getMessage());
                return;
            }
        }else {
            new HybridStorageDataHelper(mActivity)
                    .clearApp(appId);
        }
        Logger.d("TestItem Clear",
                "handle: appId=" + appId + "\n"
                        + "key=" + params.key);
        callbackSuccess(null);
    }

}
