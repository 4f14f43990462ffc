/*
 * Answers whether an app supports hybrid mode, using the local AppDao record when one exists. The
 * record is refreshed from the server in every case except one hard-coded app ID. A cached record
 * answers at once, and the refresh then runs with no callback. With no cached record, the caller
 * waits for the server's answer, or gets false if the request fails.
 */
package com.galvonex.newappcenter.provider;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.newappcenter.dao.AppDao;
import com.galvonex.newappcenter.request.GetAppInfoRequest;
import com.galvonex.room.appcenter.AppEntity;

public class AppInfoService {


    public static interface AppInfoCallback {
        void onResult(boolean isNewAppCenter);
    }


    /**
     * Fetches the app record, stores it through AppDao, then reports hybrid support; a null
     * callback makes this a silent refresh.
     */
    private void loadAppInfo(String appId, final AppInfoCallback callback) {
        NetworkManager.getInstance().execute(new GetAppInfoRequest(appId, new Response.ResponseCallback<AppEntity>() {
            @Override
            protected void onFail(NetworkException exception) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            protected void onSuccess(AppEntity appEntity) {
                handleAppEntity(appEntity);
            }

            protected void handleAppEntity(AppEntity appEntity) {
                AppDao.INSTANCE.saveOrUpdate(appEntity);
                if (callback != null) {
                    // Hybrid support needs both the enable flag and a non-null hybrid info object;
                    // if either is missing the answer is false.
                    callback.onResult(appEntity.isEnableHybrid() && appEntity.getHybridInfo() != null);
                }
            }
        }));
    }

    public void checkHybridSupport(String appId, AppInfoCallback callback) {
        // This one ID is answered true without reading the cache or calling the server.
        if (TextUtils.equals(appId, "101091520")) {
            callback.onResult(true);
            return;
        }

        AppEntity appEntity = AppDao.queryById(appId);
        if (appEntity != null) {
            callback.onResult(appEntity.isEnableHybrid() && appEntity.getHybridInfo() != null);
            // The cached answer was delivered; the refresh below runs without a callback
            callback = null;
        }
        loadAppInfo(appId, callback);
    }
}
