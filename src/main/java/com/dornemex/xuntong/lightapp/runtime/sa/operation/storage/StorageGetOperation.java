/*
 * Reads one value by key for a bridge call and returns it as a JSON object under "value". The key
 * is looked up in the shared "LocalStorage" bucket or in the calling app's bucket. The encrypted
 * SecureStorage is used when StorageEncryptionSwitch is on, and HybridStorageDataHelper otherwise.
 * Bad input or a null provider ends in a failure callback.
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

import org.json.JSONException;
import org.json.JSONObject;

public class StorageGetOperation extends BridgeOperation<StorageData, AppInfoProvider> {

    @Override
    protected void execute(StorageData data, AppInfoProvider param) {
        // error holds a validation message that is sent once at the end, so any path that calls
        // back on its own must either return or leave error null.
        String error = null;
        if (data == null || TextUtils.isEmpty(data.key)) {
            error = ResourceUtils.getString(R.string.js_bridge_2);
        } else if (param != null) {
            // Shared requests use the common "LocalStorage" id, so every app sees the same keys;
            // otherwise each app id has its own values.
            String appId = data.shared ? "LocalStorage" : param.getAppId();
            Logger.d("TestItem Get", "appId=" + appId);
            String value = null;

            if (StorageEncryptionSwitch.isEnabled()) {
                try {
                    // The encrypted store is opened for the current user's open_eid and the app
                    // id; a null storage or a missing entry leaves value null instead of failing.
                    SecureStorage secureStorage = StorageCleaner.getInstance().getStorage(mActivity, Me.get().open_eid, appId);
                    if (secureStorage != null) {
                        SecureStorage.StorageValue storageValue = secureStorage.get(data.key);
                        if (null != storageValue) {
                            // Only slot 0 is read, the slot StorageSetOperation writes.
                            value = storageValue.getString(0);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                    callbackFail(error);
                    // Returning here keeps the error check at the end from sending a second
                    // callback.
                    return;
                }
            } else {
                HybridStorageDataHelper pref = new HybridStorageDataHelper(mActivity);
                value = pref.getValue(appId, data.key);
            }

            JSONObject jsonObject = new JSONObject();
            Logger.d("TestItem Get", "handle: \nkey=" + data.key + "\nvalue=" + value);
            try {
                // A missing value is still a success: org.json's put with a null value removes the
                // key, so the result is {}.
                jsonObject.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
                error = e.getMessage();
                callbackFail(error);
                return;
            }
            // error is still null on this path, so the check below adds no second callback.
            callbackSuccess(jsonObject);
        } else {
            error = ResourceUtils.getString(R.string.js_bridge_9);
        }
        if (error != null) {
            callbackFail(error);
        }
    }
}
