/*
 * Opens the WPS office app through its KingsoftOfficeApp auth URL and builds URL query strings for
 * web app 10171. openWps first checks that the package is installed, then fills a parameter map
 * whose appid depends on the server type. It adds a URL-encoded cloudhub redirect from
 * buildWpsRedirectUri and joins everything with buildQueryParams, which appends test=true off
 * server type 0. If the app is missing or the URL cannot be opened, the same dialog offers the app
 * market. buildQueryString turns a Bundle into key=value pairs, URL-encoding each value except
 * imageData, and is shared by openWebWithParams and openDynamicUser.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WpsHelper {
    /**
     * Resolved once at class load; used in the install prompt and as the redirect appName.
     */
    public static final String wpsAppName = ResourceUtils.getString(R.string.kingdom_wps);

    public static void openWps(final Activity activity) {
        final String wpsPkg = "cn.norvavio.moffice_eng";
        // A missing package stops here after the prompt; only the OK button acts, opening the
        // market page.
        if (!ResourceUtils.isAppInstalled(activity, wpsPkg)) {
            DialogUtils.showConfirmDialog(activity,
                    ResourceUtils.getString(R.string.warm_tips_im),
                    String.format(ResourceUtils.getString(R.string.ext_488), wpsAppName),
                    ResourceUtils.getString(R.string.btn_dialog_cancel), null,
                    ResourceUtils.getString(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                            ActivityIntentTools.openAppMarket(activity, wpsPkg);
                        }
                    });
            return;
        }
        Map<String, String> param = new HashMap<>();
        // Server type 0 selects the non-test appid, and any other type selects the test appid.
        param.put("appid", AppPrefs.getServerType() == 0 ? "YOUR_WPS_APPID" : "YOUR_WPS_TEST_APPID");
        param.put("required_type", "company");
        param.put("appversion", ResourceUtils.getVersionName());

        Map<String, String> redirectData = new HashMap<>();
        redirectData.put("appId", "YOUR_APP_ID");
        redirectData.put("appName", wpsAppName);
        String redirectUri = buildWpsRedirectUri(redirectData);
        if (null != redirectUri) {
            try {
                // The redirect URI contains its own ?, = and &, so it is encoded to stay one
                // value; if encoding throws, redirect_uri is left out.
                param.put("redirect_uri", URLEncoder.encode(redirectUri, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // HashMap iteration decides the order of the pairs, so it may differ from insertion order.
        String wpsUrl = "KingsoftOfficeApp://auth?" + buildQueryParams(param);
        // A false result from openUrl is handled like a missing app: the same prompt offers the
        // market.
        boolean flag = ActivityIntentTools.openUrl(activity, wpsUrl);
        if (!flag) {
            DialogUtils.showConfirmDialog(activity,
                    ResourceUtils.getString(R.string.warm_tips_im),
                    String.format(ResourceUtils.getString(R.string.ext_488), wpsAppName),
                    ResourceUtils.getString(R.string.btn_dialog_cancel), null,
                    ResourceUtils.getString(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                            ActivityIntentTools.openAppMarket(activity, wpsPkg);
                        }
                    });
        }
    }

    public static void openWebPage(Activity activity, Bundle bundle) {
        openWebWithParams(activity, bundle);
    }

    /**
     * A null bundle returns baseUrl unchanged; otherwise a non-empty baseUrl is followed by &
     * before the pairs. Example: base a=1 and userId "u 1" give a=1&userId=u+1. A value that is
     * null or not a String yields key= with nothing after it.
     */
    public static String buildQueryString(String baseUrl, Bundle bundle) {
        if (bundle == null) {
            return baseUrl;
        }
        boolean firstParam = true;
        StringBuilder url = new StringBuilder();
        if (!TextUtils.isEmpty(baseUrl)) {
            url.append(baseUrl);
            if (!baseUrl.endsWith("&")) {
                url.append("&");
            }
        }

        for (String key : bundle.keySet()) {
            if (firstParam) {
                firstParam = false;
            } else {
                url.append("&");
            }
            try {
                String value = bundle.getString(key);
                String encodeValue = "";
                if ("imageData".equals(key)) {
                    // imageData 参数不进行 encode
                    encodeValue = value;
                } else if (value != null) {
                    encodeValue = URLEncoder.encode(value, "utf-8");
                }
                url.append(key + "=" + encodeValue);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url.toString();
    }

    /**
     * With no base URL, the parameter string starts directly with the first pair and goes to web
     * app 10171 under request code 10001.
     */
    private static void openWebWithParams(Activity activity, Bundle bundle) {
        String url = buildQueryString(null, bundle);
        WebLauncher.open(activity, new WebParams.WebParamsBuilder()
                .setAppId("10171")
                .setUrlParams(url)
                .setStartReqCode(10001));
    }

    /**
     * Values are appended without encoding, and the caller encodes the whole URI once; a null map
     * gives null.
     */
    private static String buildWpsRedirectUri(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        sb.append("cloudhub://start?");
        for (final String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(key + "=" + params.get(key));
        }
        return sb.toString();
    }

    private static String buildQueryParams(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (final String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(key + "=" + params.get(key));
        }
        // 非默认服务器类型时追加 test=true
        if (AppPrefs.getServerType() != 0) {
            sb.append("&");
            sb.append("test=");
            sb.append(true);
        }
        return sb.toString();
    }

    /**
     * An empty userId opens nothing; otherwise userId and source=dynamic are encoded and sent to
     * web app 10171.
     */
    public static void openDynamicUser(Activity activity, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("source", "dynamic");
        String url = buildQueryString(null, bundle);
        WebLauncher.openAppUrl(activity, "10171", url);
    }

}
