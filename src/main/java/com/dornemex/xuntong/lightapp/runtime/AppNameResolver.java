/*
 * Turns an app id into a display name by looking up the app center's stored record; when no usable
 * name is found, the id itself is returned.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.text.TextUtils;

import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appcenter.AppCenterServiceFacade;

/**
 * 根据appId解析Name
 */
public class AppNameResolver {

    /**
     * 获取app名称，根据appId
     * @param appId
     * @return, 可能为appId
     */
    public static String resolveAppName(String appId) {
        // Empty or null ids return null without a lookup.
        if (TextUtils.isEmpty(appId))
            return null;
        AppEntity appEntity = AppCenterServiceFacade.appDaoQuery(appId);
        if (appEntity != null) {
            String appName = appEntity.getAppName();
            if (!TextUtils.isEmpty(appName))
                return appName;
        }
        // Reached when there is no record or its name is empty, so a non-empty id never yields
        // null.
        return appId;
    }
}
