/*
 * Opens another app for a JS bridge request whose "data" is a scheme URL, trying three launch
 * routes in turn and moving to the next whenever one throws. First, non-empty query parameters
 * become string extras and an implicit intent is started on the part of the URL before "p?".
 * Second, the URL's scheme is taken as a package name and its host as an activity class, launching
 * that exported activity or, without a host, the package's launcher activity. Third, a plain
 * ACTION_VIEW on the whole URL. If all fail, the error names the appName parameter and a url
 * parameter brings up a dialog.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAppByScheme extends BaseJsOperation {

    public OpenAppByScheme(Activity mActivity) {
        super(mActivity);
    }

    /**
     * Returns false both when the PackageManager does not know the component and when it exists
     * but is not exported, so the caller treats either case as not launchable.
     */
    private boolean isExportedActivity(Context context, ComponentName cn) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(cn, 0);
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the launcher activity of packageName in a new task; getPackageInfo throws
     * NameNotFoundException for an uninstalled package, and an empty launcher query makes
     * iterator().next() throw, both reaching the caller's catch.
     */
    private void launchPackage(Context activity, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo pi = activity.getPackageManager().getPackageInfo(packageName, 0);
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> packagesInfoForThisApp = activity.getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo resolvedCls = packagesInfoForThisApp.iterator().next();
        if (resolvedCls != null) {
            String packageName1 = resolvedCls.activityInfo.packageName;
            String className = resolvedCls.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets the start work from a plain Context, which the parameter type allows.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName cn = new ComponentName(packageName1, className);
            intent.setComponent(cn);
            activity.startActivity(intent);
        }
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // Missing params or an empty data string fail at once with js_bridge_2, before any launch
        // is tried.
        if (params == null || TextUtils.isEmpty(params.optString("data"))) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Map<String, String> paramsMap = new HashMap<>();
        Uri uri = null;
        try {
            uri = Uri.parse(params.getString("data"));
            Set<String> queryParams = uri.getQueryParameterNames();
            // Empty keys and null or empty values are dropped; for a repeated key
            // getQueryParameter yields only its first value.
            if(!ResourceUtils.isEmpty(queryParams)){
                for (String s : queryParams) {
                    if (TextUtils.isEmpty(s)) continue;
                    String querryStr = uri.getQueryParameter(s);
                    if (querryStr != null && !querryStr.isEmpty()) {
                        paramsMap.put(s, querryStr);
                    }
                }
            }
            if (paramsMap.size() > 0) {
                for (String key : paramsMap.keySet()) {
                    intent.putExtra(key, paramsMap.get(key));
                }
            }

            // 以 "p?" 之前的部分作为要打开的 scheme
            intent.setData(Uri.parse(params.getString("data").substring(0, params.getString("data").indexOf("p?"))));
            mActivity.startActivity(intent);
        } catch (JSONException e) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            e.printStackTrace();
        } catch (Exception e) {
            // 不能匹配程序组件, 尝试方式2
            try {
                SchemeRouter.closeFragments(mActivity);
                String packageName = uri.getScheme();
                String className = uri.getHost();
                if (className == null || className.isEmpty()) {
                    launchPackage(mActivity, packageName);
                } else {
                    ComponentName cn = new ComponentName(packageName, className);
                    // A missing or non-exported component becomes ActivityNotFoundException, so
                    // control drops to the third route instead of starting it.
                    if (!isExportedActivity(mActivity, cn)) {
                        throw new ActivityNotFoundException();
                    }
                    intent.setComponent(cn);
                    mActivity.startActivity(intent);
                }
            } catch (Exception e1) {
                // 尝试方式3
                try {
                    SchemeRouter.closeFragments(mActivity);
                    // Third route: the system resolves the whole original URL as a VIEW intent.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e2) {
                    // All three routes failed: the error text is not_install_format followed by
                    // the appName parameter, and a non-empty url parameter decides whether the
                    // install prompt appears.
                    final String url = paramsMap.get("url");
                    String tootips = paramsMap.get("appName");
                    response.setSuccess(false);
                    response.setError(String.format(ResourceUtils.getString(R.string.not_install_format) + "%s", tootips));
                    // url 不为空时弹出提示框
                    if (!TextUtils.isEmpty(url)) {
                        // The dialog is posted to the UI thread; confirming opens url through
                        // ResourceUtils.openUrl, while the cancel button has no listener.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showConfirmDialog(mActivity, ResourceUtils.getString(R.string.setting_dialog_update_index_title), ResourceUtils.getString(R.string.not_install_format_need_2_install) + ResourceUtils.getString(R.string.not_install_format_need_2_install_after), ResourceUtils.getString(R.string.cancel), null, ResourceUtils.getString(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View view) {
                                        ResourceUtils.openUrl(mActivity, url);
                                    }
                                });
                            }
                        });
                    }

                }
            }
        }
    }
}
