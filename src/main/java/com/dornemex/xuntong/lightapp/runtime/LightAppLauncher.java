package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.service.appmodule.AppWebNavigator;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams.WebParamsBuilder;

/**
 * Opens the web pages of an app centre entry: a page by its URL, or the access-control
 * (preview) page of an app.
 */
public class LightAppLauncher {

    public static void openWebApp(Context context, String url, String title, boolean showMenu) {
        WebLauncher.open(context, new WebParamsBuilder().setUrlParams(url).setTitle(title).setShowMenu(showMenu));
    }

    /**
     * host/accessControlIndexUrl with the company, app and role, as AppWebNavigator builds it for
     * an app of the app centre.
     */
    public static void openAccessControlPage(Activity activity, PortalModel portal) {
        String query = "eid=" + Me.get().open_eid + "&appid=" + portal.getAppId()
                + "&roleType=" + (TeamPrefs.isAppManager() ? "1" : "0")
                + "&appName=" + Uri.encode(portal.getAppName()) + "&logourl=" + Uri.encode(portal.getAppLogo())
                + "&appType=" + portal.getAppType();
        AppWebNavigator.openWebPage(activity,
                AppContextHolder.getHost() + "/" + portal.accessControlIndexUrl + "?" + query, portal.getAppName());
    }
}
