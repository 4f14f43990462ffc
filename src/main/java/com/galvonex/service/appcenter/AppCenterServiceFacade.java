/*
 * Static entry points to the app-center service. Each method looks up IAppCenterService in
 * ServiceLocator under SERVICE_NAME and delegates the call unchanged. Nothing is cached here, so
 * every call repeats the lookup and picks up whatever instance is registered at that moment. The
 * cast fails with ClassCastException if something of another type is registered under that name.
 */
package com.galvonex.service.appcenter;

import android.app.Activity;

import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.room.appcenter.AppEntity;

public class AppCenterServiceFacade {

    /**
     * Looked up anew on every call; no reference is kept between calls.
     */
    private static IAppCenterService getService() {
        return (IAppCenterService) ServiceLocator.getInstance().getService(IAppCenterService.SERVICE_NAME);
    }

    /**
     * @param packageName 应用包名
     */
    public static void openAppWithDefaults(Activity content, AppEntity entity, String packageName, String pageName) {
       // Passes -1 as pageType, so this is openApp with that fixed last argument.
       openApp(content, entity, packageName, pageName, -1);
    }

    public static void appDaoDeleteAll() {
        getService().appDaoDeleteAll();
    }

    public static AppEntity appDaoQuery(String orderId) {
        return getService().appDaoQuery(orderId);
    }

    public static void askInfo(String appId, IAppCenterService.AskInfoCallback callback) {
        getService().askInfo(appId, callback);
    }

    public static void openAppSimple(Activity content, AppEntity entity) {
        // Sends null for both packageName and pageName and -1 for pageType, leaving the choice of
        // target to the service.
        openApp(content, entity, null, null, -1);
    }

    public static void getCsPubByAppId(
        Activity activity, String orderId, String appId,
        IAppCenterService.CsPubInfoCallback callback) {
        getService().getCsPubByAppId(activity, orderId, appId, callback);
    }

    public static void notifyAppAdminChange(long orderId) {
        getService().notifyAppAdminChange(orderId);
    }

    /**
     * Arguments pass through in order. The service declares the last two parameters as token and
     * activityType, so pageName lands in token.
     */
    public static void openApp(
        Activity activity,
        AppEntity entity,
        String packageName,
        String pageName,
        int pageType) {
        getService().openApp(activity, entity, packageName, pageName, pageType);
    }

    public static void queryListAppFromUserTask(String eid){
        getService().queryListAppFromUserTask(eid);
    }

    public static void sendAdminMessage(Activity activity, String appId) {
        getService().sendAdminMessage(activity, appId);
    }
}
