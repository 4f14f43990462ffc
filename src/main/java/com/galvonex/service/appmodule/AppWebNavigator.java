package com.galvonex.service.appmodule;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.framework.router.Router;
import com.galvonex.room.appcenter.AppEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppWebNavigator {

  public static void openAppWebPage(
      Context activity,
      String oid,
      AppEntity entity) {

    // Titles the page with oid, loads the URL from buildWebUrl and sets postCloseEvent and
    // showMenu to true.
    Bundle options = new Bundle();
    options.putString("titleName", oid);
    options.putString("webviewUrl", buildWebUrl(entity));
    options.putBoolean("postCloseEvent", true);
    options.putBoolean("showMenu", true);

    Router.build(activity, "cloudhub://web/new")
        .withExtras(options)
        .navigate();
  }

  public static void openAppWithParams(Context activity, AppEntity entity) {
    // Empty defaults keep the parameters present even if encoding throws. UTF-8 is a standard
    // charset on every Java platform, so these catches are not expected to run.
    String encodeName = "";
    String encodeImage = "";
    try { encodeName = URLEncoder.encode(entity.getAppName(), "UTF-8"); } catch (
        UnsupportedEncodingException e) {}
    try { encodeImage = URLEncoder.encode(entity.getAppLogo(), "UTF-8"); } catch (
        UnsupportedEncodingException e) {}
    final String SEPARATOR = "&";
    StringBuilder sb = new StringBuilder();
    // Only appName and logourl are percent-encoded; eid, appid and appType are appended as they
    // are. roleType is "1" when TeamPrefs.isAppManager() is true and "0" otherwise.
    sb.append("eid=").append(Me.get().open_eid).append(SEPARATOR)
        .append("appid=").append(entity.getAppId()).append(SEPARATOR)
        .append("roleType=").append(TeamPrefs.isAppManager() ? "1" : "0").append(SEPARATOR)
        .append("appName=").append(encodeName).append(SEPARATOR)
        .append("logourl=").append(encodeImage).append(SEPARATOR)
        .append("appType=").append(entity.getAppType());
    String url = "%s/%s?%s";
    url = String.format(url, AppContextHolder.getHost(), entity.getAccessControlIndexUrl(), sb.toString());

    AppWebNavigator.openWebPage(
            activity,
        url,
        entity.getAppName()
    );
  }

  public static String buildWebUrl(AppEntity entity) {
    // appendQueryParameter encodes each value. isTrial is "true" only when orderState is 3 or 5;
    // orderState 4, for example, yields "false". appType is turned into a string through
    // concatenation.
    Uri uri = Uri.parse(UrlUtils.normalizeUrl(entity.getOrderUrl()))
        .buildUpon()
        .appendQueryParameter("domainName", entity.getDomainName())
        .appendQueryParameter("appId", entity.getAppId())
        .appendQueryParameter("appName", entity.getAppName())
        .appendQueryParameter("appLogo", entity.getAppLogo())
        .appendQueryParameter("isTrial", (entity.getOrderState() == 3 || entity.getOrderState() == 5) + "")
        .appendQueryParameter("appType", entity.getAppType() + "")
        .build();
    return uri.toString();
  }

  /**
   * Sets webviewUrl and titleName; the two methods below swap one of these extras for appid.
   */
  public static void openWebPage(Context activity, String action, String appName) {
    Bundle options = new Bundle();
    options.putString("webviewUrl", action);
    options.putString("titleName", appName);
    Router.build(activity, "cloudhub://web/new").withExtras(options).navigate();
  }

  public static void openWebPageByAppId(Context activity, String appId, String appName) {
    Bundle options = new Bundle();
    options.putString("appid", appId);
    options.putString("titleName", appName);
    Router.build(activity, "cloudhub://web/new").withExtras(options).navigate();
  }

  public static void openWebPageWithAppId(Context activity, String appId, String action) {
    Bundle options = new Bundle();
    options.putString("appid", appId);
    options.putString("webviewUrl", action);
    Router.build(activity, "cloudhub://web/new").withExtras(options).navigate();
  }
}
