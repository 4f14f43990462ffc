/*
 * Jump targets an app can open: a CS public app, app packages, person cards and chats, message
 * items, detail pages and URIs. openCsPubApp is the single abstract form of the public-app jump,
 * and openCsPub and jumpToCsPub are default aliases that call it. The URL handling is reached
 * through openUrl, which forwards to openDetail. Results come back through handleJsonJump's
 * boolean or the nested callbacks.
 */
package com.galvonex.service.appmodule.jump;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.dornemex.eas.eclite.model.CsPubAppInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.util.List;

import org.json.JSONObject;

public interface JumpProvider {

  void openCsPubApp(Activity activity, CsPubAppInfo csPubAppInfo);

  /**
   * Only delegates, so an implementation overrides openCsPubApp to change all three names at once.
   */
  default void openCsPub(Activity activity, CsPubAppInfo csPubAppInfo) {
    openCsPubApp(activity, csPubAppInfo);
  }

  default void jumpToCsPub(Activity activity, CsPubAppInfo csPubAppInfo) {
    openCsPubApp(activity, csPubAppInfo);
  }

  /**
   * Opens a web page (an ad's detail page) by its URL; the other arguments are optional.
   */
  default void openUrl(Activity activity, String url, String appId, String appName, String title, Object extra) {
    // Only url is used; appId, appName, title and extra are ignored by this default.
    openDetail(activity, url);
  }

  void openAppJump(Activity activity, String packageId, String appId, String logo, int appType);

  /**
   * Returns a boolean whose meaning the implementation sets; the default methods do not use it.
   */
  boolean handleJsonJump(Activity activity, String errorMsg, JSONObject jsonObject);

  void openGroupSelect(Activity activity, List<String> list, int requestCode);

  void openPersonCard(Activity activity, String personId, PersonCallback callback);

  void openPersonChat(Activity activity, String personId, PersonCallback callback);

  void openChatPage(Activity activity,  String appId, String appName);

  void openMessageItem(Context context, String accessToken, String appId, String appPackage, String appName, RecMessageItem item);

  void openDetail(Activity activity, String detailUrl);

  void openUriJump(Activity activity, String packageId, String appId, Uri uri);

  void openCallbackPage(Context context, String url, JumpCallback jumpCallback);

  /**
   * Receives either a PersonDetail or an error type string from openPersonCard and openPersonChat.
   */
  interface PersonCallback {
    void onPersonResult(PersonDetail person, String error_type);
  }

  /**
   * Invoked by openCallbackPage with a MIME type, data and URL.
   */
  interface JumpCallback {
    void onCallBack(String mimeType, String data, String url);
  }
}
