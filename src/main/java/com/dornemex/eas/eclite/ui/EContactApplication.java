/*
 * Sets up process-wide services when the app starts, works out which process it is running in, and
 * switches per-user storage when a user logs in. onCreate stores the singleton first and then runs
 * a fixed chain of setup steps. The account must load, or startup throws. It then reopens the Room
 * database for the last logged-in user. In the main process, if that user is still logged in, it
 * also rebuilds StoreManager storage and opens team prefs. handleLogin does the same per-user
 * switch on a fresh login, after copying the login result into Me through saveLoginUser.
 * processName and instance are static and are shared by every caller in the process.
 */
package com.dornemex.eas.eclite.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.AdPrefs;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.utils.GlobalState;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.tencent.mmkv.MMKV;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.analytics.CountlyHelper;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.CommonUtils;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.config.SoLoader;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.room.base.RoomManager;
import com.galvonex.utils.BadgeShortcutHelper;
import com.galvonex.utils.CrashReportHelper;
import com.galvonex.utils.DeviceIdManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class EContactApplication extends Application {

    /**
     * Set in onCreate. The fallback branch of getProcessName reads it, so that branch needs
     * onCreate to have run.
     */
    private static EContactApplication instance;
    /**
     * Cached after the first successful lookup, so /proc is read at most until a non-null name is
     * found.
     */
    private static String processName;

    /**
     * The pause hook sets AppConfig2.isPersonalMode to false. Together with activityResumed, this
     * makes the IM connect run only on a false-to-true change: two resumes with no pause between
     * them connect once.
     */
    public static void activityPaused() {
        Logger.d("melvenix", "activityVisible set false");
        AppConfig2.isPersonalMode = false;
    }

    public static void activityResumed() {
        Logger.d("melvenix", "activityVisible set true");
        if (!AppConfig2.isPersonalMode) {
            ImClientManager.getInstance().connect();
        }
        AppConfig2.isPersonalMode = true;
    }

    public static EContactApplication getInstance() {
        return instance;
    }

    /**
     * Android names secondary processes "package:suffix", so a name with no colon is the main
     * process. For example, "com.x" gives true and "com.x:imservice" gives false. A null name
     * gives false.
     */
    public static boolean isMainProcess() {
        if (getProcessName() != null && !getProcessName().contains(":")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否在IM service的进程
     *
     * @return true 是 ，false 否
     */
    public static boolean isIMServiceProcess() {
        return (getProcessName() != null && getProcessName().contains(":imservice"));
    }

    /**
     * Resolution order is the cached value, then the first line of /proc/self/cmdline, then the
     * manifest's ApplicationInfo.processName when the file is absent. trim() also drops the
     * trailing NUL characters that cmdline pads with, since they are below space.
     */
    public static String getProcessName() {
        if (processName != null) {
            return processName;
        }
        File file = new File("/proc/self/cmdline");
        if (!file.exists() || file.isDirectory()) {
            processName = instance.getApplicationInfo().processName;
            return processName;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String name = bufferedReader.readLine();
            // processName is still null here, so this returns null and the next call reads the
            // file again.
            if (TextUtils.isEmpty(name)) {
                return processName;
            }
            processName = name.trim();
            return processName;
        } catch (Exception e) {
            // ignore
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception exception) {
                    // ignore
                }
            }
        }
        // A read error leaves processName null. isMainProcess and isIMServiceProcess then both
        // return false.
        return processName;
    }

    /**
     * Registered in onCreate as the DeviceIdManager reload listener. Each reload rebuilds the user
     * agent and pushes it to NetworkManager.
     */
    private static void initNetwork(String openEid) {
        com.galvonex.networksdk.okhttp.NetworkConfig.refreshUserAgent();
        NetworkManager.getInstance().setUserAgent(com.galvonex.networksdk.okhttp.NetworkConfig.getUserAgent());
    }

    /**
     * A null result skips saveLoginUser, so id comes from whatever Me already holds. An empty id
     * skips all the per-user switching and only sets lastSelectedEnabled and stores the empty
     * last-login name.
     */
    public void handleLogin(BaseLoginRequest.LoginResult result) {
        if (result != null) {
            //登录处理人员信息
            saveLoginUser(result);
        }
        String id = Me.get().id;
        GlobalState.lastSelectedEnabled = true;
        if (!StringUtils2.isEmptyString(id)) {
            GlobalState.lastSelectedId = id;
            GlobalState.lastSelectedName = Me.get().openId;
            //保存一个上次登录的switch company名字
            EmpAccountManager.getInstance()
                    .putString("switch_company_current", GlobalState.lastSelectedName + Me.get().open_eid);

            // Appends each login to a comma-separated list without removing duplicates. Logging in
            // twice as "a" gives "a,a".
            String id_list = EmpAccountManager.getInstance().getString("Login_Personid_list");
            if (StringUtils2.isEmptyString(id_list)) {
                EmpAccountManager.getInstance().putString("Login_Personid_list", id);
            } else {
                EmpAccountManager.getInstance()
                        .putString("Login_Personid_list", id_list + "," + id);
            }

            String Process = getCurrentProcessName();
            Logger.i("EMP", "CurProcessName:" + Process);
            // Only the main process, whose name equals the package name, rebuilds shared storage.
            // Holding StoreManager.lock keeps other holders of that lock out during the reset.
            if (getPackageName().equals(Process)) {
                Logger.f("yzj-im", "EContactApplication onMessage, reset db, going to enter critical area");
                synchronized (StoreManager.lock) {
                    resetStorage();
                }
                Logger.f("yzj-im", "EContactApplication onMessage, reset db, exited critical area");
            }

            // The database is switched after storage is reset and before ad prefs are cleared. Ad
            // prefs therefore go only when a non-empty id was handled.
            switchUserDatabase(id);

            AdPrefs.clear(); //清除上一个人的存储设置
        }
        Cache.saveLastLoginUserName(id);
    }

    /**
     * reset() is followed at once by getInstance(), which recreates the store before the database
     * layer is reset.
     */
    public void resetStorage() {
        StoreManager.reset();
        StoreManager.getInstance();
        SwitchableDatabase.reset();
    }

    /**
     * Looks the pid up in ActivityManager's running-process list, unlike getProcessName, which
     * reads /proc. Returns null when the list is null or holds no entry for this pid.
     */
    public String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 在主进程启动时调用此方法
     */
    protected void onInitMainProcess() {

    }

    /**
     * MultiDex.install runs after super, so the base context is attached before secondary dex
     * files load.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * photoId is the MD5 of the photo URL, or "" when there is no URL. Any exception, such as a
     * null user failing on the first line, is printed and swallowed. Fields copied before the
     * failure stay in Me, and Me.put is skipped.
     */
    public void saveLoginUser(BaseLoginRequest.LoginResult user) {
        try {
            Me.get().id = user.id;
            Me.get().photoUrl = user.getPhotoUrl();
            Me.get().photoId = (StringUtils2.isEmptyOrNull(Me.get().photoUrl) ? "" : Md5Utils.encryptMD5ToString(Me.get().photoUrl));
            Me.get().name = user.getName();
            Me.get().department = user.department;
            Me.get().defaultPhone = user.bindedPhone;
            Me.get().jobNo = user.jobNo;
            Me.get().jobTitle = user.jobTitle;
            Me.get().email = user.bindedEmail;
            Me.get().isAdmin = user.isAdmin;
            Me.put(Me.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous user's Room instance is reset before init. The id is passed as given, including
     * the empty id that onCreate can pass.
     */
    public void switchUserDatabase(String useId) {
        RoomManager.reset();
        RoomManager.init(this, useId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before isMainProcess, because getProcessName's fallback reads instance.
        instance = this;

        if (EContactApplication.isMainProcess()) {
            BadgeShortcutHelper.registerHonorBadger();
        }
        if (isMainProcess()) {
            onInitMainProcess();
        }
        AppContextHolder.setApplication(this);
        ResourceUtils.setContext(this);
        CommonUtils.init(this);
        initEMPMMKV(this);

        AppPrefs.getInstance();

        ServiceLocator.getInstance().init(this);

        // Device-id refresh, the reload listener and crash reporting are set up only when
        // shouldShowPrivacy returns true. Countly starts either way.
        if (StartupSettings.shouldShowPrivacy()) {
            DeviceIdManager deviceIdManager = DeviceIdManager.getInstance();
            deviceIdManager.refreshDeviceId(false, false);
            deviceIdManager.setReloadListener(EContactApplication::initNetwork);

            // 初始化crash服务
            CrashReportHelper.initCrashReport(this);
        }
        CountlyHelper.initCountly(this);

        SoLoader.init(this);
        Logger.DEBUG = false;
        NetworkConfig.getInstance().init();

        // A failed account load throws and aborts startup in every process.
        if (!EmpAccount.getInstance().withContext(this).load()) {
            throw new RuntimeException(ResourceUtils.getString(R.string.init_fail_sure_androidmanifest_set));
        }
        NetRequestSender.setHostUrl(EmpAccount.getInstance().getOpenEndpoint());

        if (isMainProcess()) {
            ensureCacheDirectory();
        }

        EmpAccountManager.getInstance().loadLatestCust3gNo();

        // The last user's database is opened even when the cached id is empty. The rest of the
        // restore needs both a non-empty id and a logged-in account.
        String userId = Cache.getLastLoginUserName();
        switchUserDatabase(userId);
        if (!StringUtils2.isEmptyString(userId)) {
            GlobalState.lastSelectedId = userId;
            if (AccountCheck.isLoggedIn()) {
                GlobalState.lastSelectedName = Me.get().openId;
                String Process = getCurrentProcessName();
                Logger.i("EMP", "CurProcessName:" + Process);
                // Same main-process check as handleLogin, but reset here without taking
                // StoreManager.lock.
                if (getPackageName().equals(Process)) {
                    resetStorage();
                }
                TeamPrefs.openPrefs(Me.get().open_eid);
            }
        }
    }

    /**
     * 配置MMKV
     *
     * @param context
     */
    private void initEMPMMKV(Context context) {
        MMKV.initialize(context);
    }

    /**
     * Only the main process calls this. mkdirs creates any missing parent directories, and its
     * result is not checked.
     */
    private void ensureCacheDirectory() {
        File cacheDirectory = new File(CommonConstants.getHeadersDir());
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
    }
}
