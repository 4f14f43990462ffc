/*
 * Static access to the app-module service, resolved from ServiceLocator by SERVICE_NAME on each
 * call. Besides its simple delegates, it exposes the ad and jump providers. getService is public,
 * so callers can reach interface methods that have no wrapper here.
 */
package com.galvonex.service.appmodule;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appmodule.ad.AppAdProvider;
import com.galvonex.service.appmodule.jump.JumpProvider;

import java.util.List;

public class AppModuleServiceFacade {
    public static IAppModuleService getService() {
        return (IAppModuleService) ServiceLocator.getInstance().getService(IAppModuleService.SERVICE_NAME);
    }

    public static AppAdProvider getAppAdProvider() {
        return getService().getAppAdProvider();
    }

    public static JumpProvider getJumpProvider() {
        return getService().getJumpProvider();
    }

    /**
     * 获取联系人。
     */
    public static List<PersonDetail> getPersonsByIds(List<String> personIds) {
        return getService().getPersonsByIds(personIds);
    }

    public static void sendAppClickByAppIdTrackEvent(String appId) {
        getService().sendAppClickByAppIdTrackEvent(appId);
    }

    /**
     * The appName argument goes into the service's third parameter, which the interface names
     * appId. The returned String comes straight from the service.
     */
    public static String sendMessage(
        Activity act,
        Bitmap bitmap,
        String appName,
        AppEntity target) {
        return getService().sendMessage(act, bitmap, appName, target);
    }
}
