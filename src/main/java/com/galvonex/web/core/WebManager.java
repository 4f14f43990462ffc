/*
 * Lazily created singleton holding web-view settings for the app. It starts the X5 core once and
 * builds a crash callback that adds X5 details to reports. It decides which URL schemes are
 * allowed, from a fixed default set plus a list read once from feature config. It mediates page
 * camera and microphone requests through a dialog and remembers grants per origin. Three settings
 * are cached from AppPrefs on first read and written through by their setters. clear() wipes
 * cookies, forgets grants and drops the cached settings so the next getter rereads prefs.
 */
package com.galvonex.web.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WebManager {
    private static final String TAG = "h";

    private static WebManager instance;
    /**
     * Maps an origin host, or a random UUID when the request has none, to a string of concatenated
     * Arrays.toString resource lists. It is matched by substring in handlePermissionRequest and
     * emptied only by clear().
     */
    private Map<String, String> grantedResources = new HashMap<>();

    /**
     * Schemes accepted without consulting feature config, filled once in the constructor.
     */
    private Set<String> defaultSchemes = new HashSet<>();
    /**
     * Stays null until a scheme misses the defaults, then is loaded once from feature config;
     * clear() does not reset it, so config changes after the first load are not seen.
     */
    private Set<String> whiteSchemes;


    /**
     * These three are boxed so that null means "not read yet"; the getters fill them from
     * AppPrefs, the setters overwrite them, and clear() sets them back to null.
     */
    private Integer webCoreSetting;
    private Boolean logEnabled;
    private Boolean showCore;


    private WebManager() {
        // 默认scheme
        defaultSchemes.add("tel");
        defaultSchemes.add("sms");
        defaultSchemes.add("smsto");
        defaultSchemes.add("mailto");
        defaultSchemes.add("weixin");
        defaultSchemes.add("alipays");
        defaultSchemes.add("hwwelink");
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }

        return instance;
    }

    /**
     * Used as the default for h5InputAccept, so isH5InputAccept returns true until some other
     * value is stored.
     */
    public static int getDefaultCoreSetting() {
        return 1;
    }


    /**
     * All work is skipped once the X5 core reports itself initialised; the download is allowed off
     * Wi-Fi, and both the listener and the init callback only log.
     */
    public static void initTbsCore(Context context) {
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.setDownloadWithoutWifi(true);
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int code) {
                    Logger.d(TAG, "onDownloadFinish: " + code);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    Logger.d(TAG, "onDownloadProgress: " + progress);
                }

                @Override
                public void onInstallFinish(int code) {
                    Logger.d(TAG, "onInstallFinish: " + code);
                }
            });

            QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Logger.d(TAG, "onCoreInitFinished: ");
                }

                @Override
                public void onViewInitFinished(boolean success) {
                    Logger.d(TAG, "onViewInitFinished: " + success);
                }
            });
        }
    }

    /*
     * 崩溃时附加 X5 内核信息
     */
    public static CrashReport.CrashHandleCallback createCrashHandleCallback(final Context context) {
        return new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       String errorMessage, String errorStack) {
                // The crash report gets a single extra key, x5crashInfo, holding the X5 crash
                // message for this context.
                LinkedHashMap<String, String> crashMap = new LinkedHashMap<>();
                crashMap.put("x5crashInfo", WebView.getCrashExtraMessage(context));
                return crashMap;
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                        String errorMessage, String errorStack) {
                try {
                    return "Extra data.".getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }


    /**
     * Default schemes return true before any config is read. For example, "tel" matches at once,
     * while "foo" triggers a one-time load of urlSchemesWhiteList. If that list is "foo,bar", the
     * call returns true. The list is split on commas with no trimming, so "foo, bar" stores " bar"
     * and "bar" would not match.
     */
    public boolean isWhiteScheme(String scheme) {
        if (defaultSchemes.contains(scheme)) {
            return true;
        }

        if (whiteSchemes == null) {
            String[] whiteSchemeList = FeatureConfigsManager.getInstance().getString("urlSchemesWhiteList", "").split(",");
            whiteSchemes = new HashSet<>(Arrays.asList(whiteSchemeList));
            Logger.d(TAG, "isWhiteScheme: " + whiteSchemes.size());
        }
        return whiteSchemes.contains(scheme);
    }
    // 处理web页面发起的权限请求
    public void handlePermissionRequest(final Activity activity, final PermissionRequest request) {
        // The bracketed text form of the requested resources, for example
        // "[android.webkit.resource.VIDEO_CAPTURE]", is what gets remembered and compared.
        String resourceList = Arrays.toString(request.getResources());
        // A missing origin or host gets a fresh UUID, so such a request never matches an earlier
        // grant and is prompted each time.
        final String origin = (request.getOrigin() == null || request.getOrigin().getHost() == null) ? UUID.randomUUID().toString() : request.getOrigin().getHost();
        final String granted = grantedResources.get(origin);
        // Reuse works only when this exact list text appears inside the stored string. After
        // separate grants of [CAMERA] and then [MIC], a later [CAMERA, MIC] request still prompts,
        // because "[CAMERA, MIC]" is not a substring of the stored text.
        if (granted != null && granted.contains(resourceList)) {
            request.grant(request.getResources());
            return;
        }

        // These strings equal the platform's PermissionRequest video-capture and audio-capture
        // resource names.
        String CAMERA = "android.webkit.resource.VIDEO_CAPTURE";
        String MIC = "android.webkit.resource.AUDIO_CAPTURE";

        boolean hasCamera = false;
        boolean hasMic = false;

        for (String str : request.getResources()) {
            if (TextUtils.equals(str, CAMERA)) {
                hasCamera = true;
            } else if (TextUtils.equals(str, MIC)) {
                hasMic = true;
            }
        }

        String tipText;
        // The prompt text depends on which of camera and microphone were asked for. A request with
        // neither is granted at once with no dialog, and its list is added to the memory.
        if (hasCamera) {
            tipText = hasMic ? ResourceUtils.getString(R.string.web_permission_request_tip_camera_and_mic) : ResourceUtils.getString(R.string.web_permission_request_tip_camera);
        } else if (hasMic) {
            tipText = ResourceUtils.getString(R.string.web_permission_request_tip_mic);
        } else {
            request.grant(request.getResources());
            this.grantedResources.put(origin, granted + resourceList);
            return;
        }

        boolean hasCameraPermission = true;
        boolean hasMicPermission = true;

        String grantText = null;

        // These checks test the app's own runtime permissions, not the page's; a capture type that
        // was not requested counts as held.
        if (hasCamera && !PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            hasCameraPermission = false;
        }
        if (hasMic && !PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            hasMicPermission = false;
        }

        if (!hasCameraPermission) {
            // With camera missing and mic held, grantText is the camera text; with both missing,
            // it is the camera-and-mic text. With only the mic missing, it is the mic text, and
            // with nothing missing it stays null.
            grantText = hasMicPermission ? ResourceUtils.getString(R.string.web_permission_request_tip_camera) : ResourceUtils.getString(R.string.web_permission_request_tip_camera_and_mic);
        } else if (!hasMicPermission) {
            grantText = ResourceUtils.getString(R.string.web_permission_request_tip_mic);
        }

        // The text is copied into an effectively final local so the anonymous listener below can
        // read it.
        final String toastText = grantText;

        // The dialog is built on the activity's UI thread. Deny does not record anything, so the
        // same origin is asked again next time. Grant gives the page every requested resource,
        // stores the list and, if an app permission is missing, also shows a toast naming it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This shows the same key as used above, which is a random value when the request
                // has no origin or host.
                DialogUtils.showTwoButtonDialog(activity, null, ResourceUtils.formatString(R.string.web_permission_request_tip, origin, tipText),
                        ResourceUtils.getString(R.string.web_permission_request_deny), new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View view) {
                                request.deny();
                            }
                        }, ResourceUtils.getString(R.string.web_permission_request_grant), new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View view) {
                                request.grant(request.getResources());
                                WebManager.this.grantedResources.put(origin, granted + resourceList);
                                if (!TextUtils.isEmpty(toastText)) {
                                    // 相机权限或者麦克风权限被拒绝，文字内容使用占位符
                                    ToastUtils2.showToast(activity, ResourceUtils.formatString(R.string.web_permission_request_no_toast, toastText));
                                }
                            }
                        }, false, false);
            }
        });
    }


    public boolean isH5InputAccept() {
        // Only a stored value of exactly 1 counts as enabled.
        return TeamPrefs.getIntSetting("h5InputAccept", getDefaultCoreSetting()) == 1;
    }

    public boolean isMediaPlaybackRequiresUserGesture() {
        // Defaults to true when the feature config has no value.
        return FeatureConfigsManager.getInstance().getBoolean("webViewMediaPlaybackRequiresUserGesture", true);
    }

    public boolean isWebViewEnabled() {
        return true;
    }

    public int getCoreSetting() {
        if (webCoreSetting == null) {
            // Read once from AppPrefs with a default of 0, then served from the field until
            // clear() or setCoreSetting().
            webCoreSetting = AppPrefs.getInstance().getIntValue("web_core_setting", 0);
        }

        return webCoreSetting;
    }

    public boolean isLogEnabled() {
        if (logEnabled == null) {
            // Defaults to true when nothing has been stored.
            logEnabled = AppPrefs.getInstance().getBooleanValue("web_enable_log", true);
        }

        return logEnabled;
    }

    public boolean isShowCore() {
        if (showCore == null) {
            // Defaults to false when nothing has been stored.
            showCore = AppPrefs.getInstance().getBooleanValue("web_show_core", false);
        }

        return showCore;
    }


    public void clear() {
        // The system and X5 cookie stores are cleared in separate try blocks, so a failure in one
        // still lets the other and the resets below run.
        try {
            CookieManager.getInstance().removeAllCookies(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }

        grantedResources.clear();

        webCoreSetting = null;
        logEnabled = null;
        showCore = null;
    }


    /**
     * The value is written to prefs and to the cache together, so getters see it without a reread.
     */
    public void setLogEnabled(boolean enabled) {
        AppPrefs.getInstance().setBooleanValue("web_enable_log", enabled);
        logEnabled = enabled;
    }


    public void setShowCore(boolean showCore) {
        AppPrefs.getInstance().setBooleanValue("web_show_core", showCore);
        this.showCore = showCore;
    }


    public void setCoreSetting(int setting) {
        AppPrefs.getInstance().setIntValue("web_core_setting", setting);
        this.webCoreSetting = setting;
    }
}
