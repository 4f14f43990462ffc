/*
 * Deletes one key from the same shared or per-app bucket that the get and set operations use. It
 * picks SecureStorage or HybridStorageDataHelper according to StorageEncryptionSwitch. Success is
 * reported only when the chosen store returns true for the removal.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.storage;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.HybridStorageDataHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppInfoProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.StorageData;
import com.galvonex.log.Logger;

import java.io.IOException;

public class StorageRemoveOperation extends BridgeOperation<StorageData, AppInfoProvider> {

    @Override
    protected void execute(StorageData data, AppInfoProvider param) {
        String error = null;
        if (data == null || TextUtils.isEmpty(data.key)) {
            error = ResourceUtils.getString(R.string.js_bridge_2);
        } else if (param != null) {
            // The helper is built on every valid request but is used only in the unencrypted
            // branch.
            HybridStorageDataHelper pref = new HybridStorageDataHelper(mActivity);
            String appId;
            if (data.shared) {
                appId = "LocalStorage";
            } else {
                appId = param.getAppId();
            }
            boolean success = false;

            if (StorageEncryptionSwitch.isEnabled()) {
                try {
                    SecureStorage secureStorage = StorageCleaner.getInstance().getStorage(mActivity, Me.get().open_eid, appId);
                    if (secureStorage != null) {
                        // If no storage is returned, success stays false and the caller gets a
                        // failure with an empty message.
                        success = secureStorage.remove(data.key);
                    }
                } catch (IOException e) {
                    // An I/O error is only printed; success stays false, so the caller still gets
                    // callbackFail("").
                    e.printStackTrace();
                }
            } else {
                success = pref.removeValue(appId, data.key);
            }
            Logger.d("TestItem Remove", "handle: appId=" + appId + "\nkey=" + data.key);
            // error is null on this path, so the check at the end sends nothing more.
            if (success) {
                callbackSuccess(null);
            } else {
                callbackFail("");
            }
        } else {
            error = ResourceUtils.getString(R.string.js_bridge_9);
        }
        if (error != null) {
            callbackFail(error);
        }
    }
}
