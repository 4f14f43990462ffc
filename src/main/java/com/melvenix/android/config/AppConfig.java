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
public final class AppConfig {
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
            if (AppPrefs.isShowEnvChangeTip()) {
                DialogUtils.showNormalDialog(context, context.getString(R.string.tip), context.getString(R.string.please_restart_app),
                        null, null, context.getString(R.string.sure), new MyDialogBase.ButtonClickListener() {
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
