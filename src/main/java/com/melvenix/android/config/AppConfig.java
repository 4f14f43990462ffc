package com.melvenix.android.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.homemain.menu.source.MenuRepository;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.TextUtil;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.config.EnvConfig;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.io.File;

/**
 * host is a mutable static that switchEndpoint replaces. Anything that builds a URL from it, such
 * as getPhotoUrl, uses whatever host is current at call time.
 */
public class AppConfig {
    public static int getTimeoutMinutes() {
        String str = TeamPrefs.getWithdrawDuration();
        // Falls back to 30 when TextUtil.isDigits rejects the stored value, for example empty or
        // "-5"; "45" gives 45. A digit string longer than int range would make parseInt throw.
        return !TextUtil.isDigits(str) ? 30 : Integer.parseInt(str);
    }

    public static String staticHost = "https://static.workspace.example";
    public static String host = "https://www.workspace.example";
    public static String extSuffix = "_ext";
    /**
     * The suffix that marks an id (person, group, account) as external; the names are the ones
     * the callers use for it.
     */
    public static final String XT_SUFFIX = "_ext";
    public static final String EXT_SUFFIX = XT_SUFFIX;
    public static final String EXT_ID_SUFFIX = XT_SUFFIX;
    public static final String EXT_PERSON_SUFFIX = XT_SUFFIX;
    public static final String EXTERNAL_PERSON_SUFFIX = XT_SUFFIX;
    public static final String USER_ID_SUFFIX = XT_SUFFIX;
    public static final String OPEN_ID_SUFFIX = XT_SUFFIX;
    public static final String GROUP_ID_SUFFIX = XT_SUFFIX;
    public static final String ACCOUNT_SUFFIX = XT_SUFFIX;
    public static final String OUTER_ENDING = XT_SUFFIX;
    public static final String K3_STR_SEPARATOR = XT_SUFFIX;
    public static final String USER_ID_SEPARATOR = XT_SUFFIX;
    public static final String extPersonSuffix = XT_SUFFIX;
    /**
     * The account whose chats live in the external database (its id carries the suffix).
     */
    public static final String DEFAULT_ACCOUNT = XT_SUFFIX;
    /**
     * Put in place of the pinyin of a person picked from the phone's contacts, who is not yet a
     * colleague; the pickers tell such entries apart by it.
     */
    public static final String OUT_CONTACT_FLAG = "out_contact";
    public static final String LOCAL_CONTACT_PINYIN = OUT_CONTACT_FLAG;
    public static final String DEFAULT_PINYIN = OUT_CONTACT_FLAG;
    /**
     * The client id sent with logins and IM connections; the manifest's AppClientID meta-data
     * holds the same value.
     */
    public static String CLIENT_ID = "10201";
    public static String appClientId = CLIENT_ID;
    /**
     * The app's own scheme is "emp" followed by this.
     */
    public static String schemeSuffix = CLIENT_ID;
    public static final String appKey = "YOUR_APP_KEY";
    /**
     * Set while a tapped push message waits for the app to start; the push receiver clears it.
     */
    public static boolean holdPushMessage = false;

    /**
     * This device's id as the server knows it (trusted devices, login). Filled when the main
     * process starts and whenever {@link #getDeviceId()} is asked.
     */
    public static String deviceId = "";

    /**
     * Features switched off in this build (for example "liveMeeting", "audioMeeting",
     * "videoMeeting", "liveMeetingNotice"); empty means everything is on.
     */
    public static final java.util.Set<String> disabledFeatures = new java.util.HashSet<String>();

    public static String getHost() {
        return host;
    }

    public static String getDeviceId() {
        String id = com.galvonex.utils.DeviceIdManager.getInstance().getDeviceId();
        if (id != null) {
            deviceId = id;
        }
        return deviceId;
    }
    /**
     * Whether this build runs against a mixed (private plus public) cloud; this one does not.
     */
    private static boolean mixed = false;

    public static boolean isMixed() {
        return mixed;
    }

    /**
     * Minutes within which a sent message may be withdrawn (the team's setting, 30 by default).
     */
    public static int getCurrentUserId() {
        return getTimeoutMinutes();
    }

    /**
     * Minutes within which a withdrawn message may be edited again.
     */
    public static int getReEditTimeLimit() {
        return getTimeoutMinutes();
    }

    public static String getDefaultAvatarUrl(String userId) {
        return getPhotoUrl(userId);
    }

    public static void setEnvironment(Context context, int serverType) {
        switchEndpoint(context, serverType);
    }

    public static void updateServerType(Context context, int serverType) {
        switchEndpoint(context, serverType);
    }

    public static void saveUserName(Context context, String userName) {
        switchEndpoint(context, userName);
    }
    /**
     * Read once at class initialisation, so it never follows a later endpoint switch.
     */
    public static final String envName = EnvConfig.getAppId();

    public static boolean needsRestart = false;


    public static String getPhotoUrl(String userId) {
        // A null userId yields a URL ending in "userId=" with no value. The id is appended as is,
        // without encoding, for example ".../space/c/photo/load?userId=abc".
        String url = host + "/space/c/photo/load?userId=";
        if (userId != null) {
            url += userId;
        }
        return url;
    }

    /**
     * 日常环境切换
     */
    public static void switchEndpoint(Context context, int serverType) {
        // Host values come from manifest meta-data; if the package lookup fails, nothing is
        // switched or stored.
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return;
        }

        boolean changed = false;

        // The change is detected before AppPrefs is overwritten below. Open login state is cleared
        // only when the type actually differs.
        int currServerType = AppPrefs.getServerType();
        if (currServerType != serverType) {
            changed = true;
            CacheCleaner.clearOpenLoginState();
        }

        // 1: dev, 2: kdtest, 4: devtest, 8: test, 其他: open_endpoint
        switch (serverType) {
            // Types 1, 2 and 4 read hosts from meta-data, and 8 uses a fixed host. Any other
            // value, including 0, takes the default branch and is stored as 0.
            case 1:
                host = info.metaData.getString("dev_open_endpoint");
                EmpAccount.getInstance().setOpenEndpoint(info.metaData.getString("dev_open_endpoint"));
                AppPrefs.setServerType(1);
                break;
            case 2:
                host = info.metaData.getString("kdtest_open_endpoint");
                EmpAccount.getInstance().setOpenEndpoint(info.metaData.getString("kdtest_open_endpoint"));
                AppPrefs.setServerType(2);
                break;
            case 4:
                host = info.metaData.getString("devtest_open_endpoint");
                EmpAccount.getInstance().setOpenEndpoint(info.metaData.getString("devtest_open_endpoint"));
                AppPrefs.setServerType(4);
                break;
            case 8:
                host = "https://newapptest.workspace.example";
                EmpAccount.getInstance().setOpenEndpoint("https://newapptest.workspace.example");
                AppPrefs.setServerType(8);
                break;
            default:
                // A non-empty overseas node domain takes precedence over the manifest
                // open_endpoint.
                if (!TextUtils.isEmpty(TeamPrefs.getOverseasNodeDomain())) {
                    host = TeamPrefs.getOverseasNodeDomain();
                } else {
                    host = info.metaData.getString("open_endpoint");
                }
                EmpAccount.getInstance().setOpenEndpoint(host);
                AppPrefs.setServerType(0);
                break;
        }
        // These run even when the type is unchanged, so both holders always match the current
        // host.
        AppContextHolder.setHost(AppConfig.host);
        NetRequestSender.setHostUrl(AppConfig.host);
        if (changed) {
            // On a change, the tip is shown until the user confirms it once. After that, later
            // changes exit without asking.
            if (AppPrefs.isShowEnvChangeTip() && context instanceof android.app.Activity) {
                DialogUtils.showConfirmDialog((android.app.Activity) context, context.getString(R.string.tip), context.getString(R.string.please_restart_app),
                        context.getString(R.string.sure), new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View view) {
                                AppPrefs.setShowEnvChangeTip(false);
                                logoutAndExit(context);
                            }
                        }, false, false);
            } else {
                logoutAndExit(context);
            }
        }
    }


    /**
     * Clearing and reconnecting come before killProcess, because nothing after a successful kill
     * runs. System.exit runs only if the process is still alive at that point.
     */
    private static void logoutAndExit(Context context) {
        MenuRepository.getInstance().clear();
        FileUtils2.deleteFile(new File(PathUtils.getMiniAppDir()));
        ActivityIntentTools.openErpApp(context, null);
        ImClientManager.getInstance().reconnectMars();
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    /**
     * 按字符串前缀切换环境
     */
    public static void switchEndpoint(Context context, String serverType) {
        // Null or an unknown prefix leaves the environment untouched. "dev/x" maps to 1, "test/x"
        // to 4 and "kdtest/x" to 2, so "test/" never selects type 8.
        if (serverType == null) {
            return;
        }
        int type;
        if (serverType.startsWith("dev/")) {
            type = 1;
        } else if (serverType.startsWith("test/")) {
            type = 4;
        } else if (serverType.startsWith("kdtest/")) {
            type = 2;
        } else {
            return;
        }
        switchEndpoint(context, type);
    }
}
