/*
 * Opens the target described by a deep-link URI's query parameters. handleDeepLink reads
 * androidScheme (falling back to scheme), isNeedAuth, androidDownloadUrl and packageName. When a
 * download URL and package name are both given but the package is missing, it shows a download
 * prompt and stops. Otherwise it either opens the scheme directly, or first requests an access URL
 * for appId and appends that URL's ticket parameter before opening. openUri is the shared last
 * step: it launches an ACTION_VIEW intent in a new task.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.jgxxjs.yzj.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.LightAppAccessReq;

public class DeepLinkHandler {

    /**
     * Launch failures, such as no app handling the URI, are caught and printed, so a bad link does
     * nothing instead of crashing.
     */
    private void openUri(Activity activity, String androidScheme) {
        try {
            Uri uri = Uri.parse(androidScheme);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    public void handleDeepLink(Activity activity, String appId, String appName, Uri deepLinkUri) {
        final Uri uri = deepLinkUri;
        String androidScheme = uri.getQueryParameter("androidScheme");
        String scheme = uri.getQueryParameter("scheme");
        // An empty androidScheme falls back to scheme, so a link may carry either parameter.
        if (TextUtils.isEmpty(androidScheme)) {
            androidScheme = scheme;
        }
        // Defaults to true when the parameter is absent; only a value of "false" or "0" skips the
        // access request.
        boolean isNeedAuth = uri.getBooleanQueryParameter("isNeedAuth", true);
        final String androidDownloadUrl = uri.getQueryParameter("androidDownloadUrl");
        final String packageName = uri.getQueryParameter("packageName");
        // The install check runs only when both androidDownloadUrl and packageName are present,
        // and it takes priority over opening the scheme even when a scheme exists.
        if (androidDownloadUrl != null && packageName != null && !ResourceUtils.isPackageInstalled(packageName)) {
            final AlertDialog mAlertDialog = new AlertDialog.Builder(activity).create();
            mAlertDialog.setTitle(R.string.tip);
            mAlertDialog.setCancelable(true);
            mAlertDialog.setCanceledOnTouchOutside(true);
            mAlertDialog.setMessage("检测到你未安装" + appName + "，是否前往下载？");
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getString2(R.string.download),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(androidDownloadUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    });
            mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.getString2(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            mAlertDialog.show();
            return;
        }

        // Nothing to open when neither androidScheme nor scheme was given.
        if (androidScheme == null) {
            return;
        } else if (isNeedAuth) {
            final String baseUrl = androidScheme;
            LightAppAccessReq lightAppAccessReq = new LightAppAccessReq(new Response.ResponseCallback<LightAppAccessReq.LightAppAccessParam>() {

                @Override
                protected void onFail(NetworkException e) {
                    e.printStackTrace();
                }

                @Override
                protected void onSuccess(LightAppAccessReq.LightAppAccessParam lightAppAccessParam) {
                    Uri yzjUri = Uri.parse(lightAppAccessParam.getUrl());
                    String ticket = yzjUri.getQueryParameter("ticket");
                    String mergeUrl = baseUrl.contains("?")
                            ? baseUrl + "&yzj_ticket=" + ticket : baseUrl + "?yzj_ticket=" + ticket;
                    openUri(activity, mergeUrl);
                }
            });
            lightAppAccessReq.setAppid(appId);
            // The request is only enqueued here; the scheme is opened from onSuccess, and onFail
            // just prints the error, so nothing opens on failure.
            NetworkManager.getInstance().enqueue(lightAppAccessReq);

        } else {
            openUri(activity, androidScheme);
        }

    }
}
