/*
 * Contract for app-center operations: local app records, admin notices and opening apps. Results
 * that are not returned directly arrive through the two nested callback interfaces.
 */
package com.galvonex.service.appcenter;

import android.app.Activity;

import com.dornemex.eas.eclite.model.CsPubAppInfo;
import com.galvonex.android.service.base.IYzjService;
import com.galvonex.room.appcenter.AppEntity;

public interface IAppCenterService extends IYzjService {
    String SERVICE_NAME = "appCenter";

    void appDaoDeleteAll();

    AppEntity appDaoQuery(String orderId);

    void notifyAppAdminChange(long orderId);

    void queryListAppFromUserTask(String requestId);

    void askInfo(String appId, AskInfoCallback callback);

    void sendAdminMessage(Activity activity, String appId);

    void getCsPubByAppId(
        Activity activity, String orderId, String appId,
        CsPubInfoCallback callback);

    void openApp(
        Activity activity, AppEntity entity, String appPackage,
        String token, int activityType);

    /**
     * Receives a single boolean from askInfo.
     */
    interface AskInfoCallback {
        void onAskInfo(boolean asking);
    }

    /**
     * Receives the CsPubAppInfo that getCsPubByAppId finds; there is no error method here.
     */
    interface CsPubInfoCallback {
        void onSuccess(CsPubAppInfo info);
    }
}
