/*
 * Stores a non-empty string under a key, in the shared "LocalStorage" bucket or in the calling
 * app's bucket. Checks run in this order: missing data, key or value, then a key over 1024 chars,
 * then a null provider; each one fails with its own message and stops. With
 * StorageEncryptionSwitch on, the value is written through a SecureStorage editor. Otherwise it
 * goes to HybridStorageDataHelper after a limit on the value size and a limit on the bucket total.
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

public class StorageSetOperation extends BridgeOperation<StorageData, AppInfoProvider> {

    @Override
    protected void execute(StorageData data, AppInfoProvider param) {
        // TextUtils.isEmpty rejects both null and "", so an empty value cannot be stored; the data
        // != null guards in the log are needed because data may be the null that failed this
        // check.
        if (data == null || TextUtils.isEmpty(data.key) || TextUtils.isEmpty(data.value)) {
            callbackFail(ResourceUtils.getString(R.string.js_bridge_2));
            Logger.d("TestItem Set", "handle: 00 key=" + (data != null ? data.key : null)
                    + "|value=" + (data != null ? data.value : null));
        } else {
            // The limit counts chars, not bytes: a 1025-char key fails here, before the provider
            // is checked.
            if (data.key != null && data.key.length() > 1024) {
                Logger.d("TestItem Set", "handle: 0");
                callbackFail(ResourceUtils.getString(R.string.js_bridge_17));
                return;
            }
            if (param == null) {
                callbackFail(ResourceUtils.getString(R.string.js_bridge_9));
                Logger.d("TestItem Set", "handle: 1");
                return;
            }

            //判断是否为LocalStorage，是的话为不同小程序所共有
            String appId;
            // The fixed "LocalStorage" id means every app reads and overwrites the same shared
            // keys.
            if (data.shared) {
                appId = "LocalStorage";
            } else {
                appId = param.getAppId();
            }
            Logger.d("TestItem Set", "appId = " + appId);

            // Success is reported only when a storage and editor were returned and the value
            // was written.
            if (StorageEncryptionSwitch.isEnabled()) {
                try {
                    boolean written = false;
                    SecureStorage secureStorage = StorageCleaner.getInstance().getStorage(mActivity, Me.get().open_eid, appId);
                    if (secureStorage != null) {
                        SecureStorage.StorageEditor editor = secureStorage.edit(data.key);
                        if (editor != null) {
                            // The value goes into slot 0, which StorageGetOperation reads back
                            // with getString(0).
                            editor.set(0, data.value);
                            editor.commit();
                            // written is set only after commit returns, so a null storage or a
                            // null editor ends as a failure with the js_bridge_2 message.
                            written = true;
                        }
                    }
                    if (written) {
                        callbackSuccess(null);
                    } else {
                        callbackFail(ResourceUtils.getString(R.string.js_bridge_2));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure reports the same message as invalid input.
                    callbackFail(ResourceUtils.getString(R.string.js_bridge_2));
                }
                Logger.d("TestItem Set", "handle: 4");
            } else {
                //判断内容是否过大
                if (data.value != null && data.value.length() > 1.5 * 1024 * 1024) {
                    callbackFail(ResourceUtils.getString(R.string.js_bridge_18));
                    Logger.d("TestItem Set", "handle:2");
                } else {
                    //判断存储空间大小
                    HybridStorageDataHelper pref = new HybridStorageDataHelper(mActivity);
                    // data.value is non-null here because of the first check. The value's char
                    // count is added to the bucket's getTotalSize and compared with 104,857,600: a
                    // total of 104,800,000 plus a 60,000-char value gives 104,860,000, which is
                    // refused.
                    if (pref.getTotalSize(appId) + data.value.length() > 100 * 1024 * 1024) {
                        callbackFail(ResourceUtils.getString(R.string.js_bridge_19));
                        Logger.d("TestItem Set", "handle: 3");
                    } else {
                        boolean success = pref.putValue(appId, data.key, data.value);
                        Logger.d("TestItem Set", "handle: success=" + success);

                        if (success) {
                            callbackSuccess(null);
                            Logger.d("TestItem Set", "handle: \nkey=" + data.key + "\nvalue=" + data.value);
                        } else {
                            // When putValue returns false, the failure carries an empty message.
                            callbackFail("");
                        }
                    }
                }
            }
        }
    }

}
