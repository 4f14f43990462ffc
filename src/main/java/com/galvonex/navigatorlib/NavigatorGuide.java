/*
 * Keeps one lazily created shared instance that stores a Context from init and, on loadGuide,
 * builds a PermissionGuideManager to load the permission guide with that Context; getPhoneBean
 * then returns the entry the manager matched. init must run before loadGuide, which passes
 * whatever Context is stored, null included.
 */
package com.galvonex.navigatorlib;

import android.content.Context;

import com.galvonex.navigatorlib.permissionguide.PermissionGuideManager;
import com.galvonex.navigatorlib.permissionguide.PermissionPhoneBean;

public class NavigatorGuide {

    private Context mContext = null;

    private PermissionGuideManager guideManager = null;

    private static volatile NavigatorGuide instance;

    private NavigatorGuide() {
        // Do nothing
    }

    public static NavigatorGuide getInstance() {
        // Double-checked locking; the volatile field keeps threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (NavigatorGuide.class) {
                if (instance == null) {
                    instance = new NavigatorGuide();
                }
            }
        }
        return instance;
    }

    public void loadGuide() {
        if (guideManager == null) {
            guideManager = new PermissionGuideManager();
        }

        guideManager.initData(mContext);

    }

    public PermissionPhoneBean getPhoneBean() {
        // Null before loadGuide has run, and also after it when no guide entry matched.
        if (guideManager == null) {
            return null;
        }

        return guideManager.getPhoneBean();
    }

    public void init(Context context) {
        mContext = context;
    }


}
