/*
 * Holds app-wide flags and values in one MMKV store named "melvenix_app", opened in multi-process
 * mode so other processes see the same keys. A singleton built while the class loads opens the
 * store and moves into it any entries still in the SharedPreferences file of the same name. Each
 * static getter and setter calls getInstance() and passes a fixed key and default to instance
 * methods, which forward straight to the shared static mmkv field. A getter and its setter agree
 * only because they use the same key string. Some keys put Me.get().id in front, or an eid,
 * version name or hash behind, so one value is kept for each such part.
 */
package com.melvenix.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Me;
import com.tencent.mmkv.MMKV;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;

import java.util.Map;

/**
 * app 全局key-value
 * 用于一些系统级的标志性，常量
 */
public class AppPrefs {

    /**
     * Shared by every instance method and by the static clear() and saveAppLocal(); only the
     * constructor assigns it.
     */
    private static MMKV mmkv;
    /**
     * Monitor for the second check in getInstance().
     */
    private static final Object lock = new Object();
    /**
     * Built while the class loads, so the constructor has set mmkv before any static method reads
     * it, and AppContextHolder.getContext() must already give a context by then; volatile lets the
     * double-check in getInstance() see a fully built object.
     */
    private static volatile AppPrefs instance = new AppPrefs();

    /**
     * Nothing assigns it, so its only effect is that isLogin() reads false while "is_login" is
     * absent.
     */
    private static boolean loggedIn = false;
    private static boolean sessionFlag = false;

    /**
     * Reads 1 until setLocationModeSdk() stores another value under "location_mode_sdk".
     */
    public static int getLocationMode() {
        return getInstance().getIntValue("location_mode_sdk", 1);
    }

    /**
     * Same key that isUpdatedTo("30") reads and markUpdatedTo("30") writes, so both pairs of
     * methods see one flag.
     */
    public static boolean isUpdatedTo30() {
        return getInstance().getBoolean("update_to_30", false);
    }

    public static void markUpdatedTo30() {
        getInstance().putBoolean("update_to_30", true);
    }

    /**
     * Reads true while the key is absent.
     */
    public static boolean isUpTo30Failed() {
        return getInstance().getBoolean("IfUpTo30Failed", true);
    }

    public static boolean isLogin() {
        return getInstance().getBoolean("is_login", loggedIn);
    }

    /**
     * The key is Me.get().id followed directly by the suffix, e.g. id "42" gives
     * "42enable_custom_camera"; setCustomCameraEnabled() writes that same key, so each id keeps
     * its own switch.
     */
    public static boolean isCustomCameraEnabled() {
        return getInstance().getBoolean(Me.get().id + "enable_custom_camera", false);
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    public static boolean isLostLock() {
        return getInstance().getBoolean(Me.get().id + "isLostlock", false);
    }

    /**
     * Reads "" rather than null when absent; setSchemeTokenSecret() writes this key, while
     * saveSchemeToken() writes the separate "scheme_token".
     */
    public static String getSchemeTokenSecret() {
        return getInstance().getStringValue("scheme_token_secret");
    }

    /**
     * Reads true until setFirstUseCrmClient(false) stores otherwise.
     */
    public static boolean isFirstUseCrmClient() {
        return getInstance().getBoolean("isFirstUseCRMClient", true);
    }

    /**
     * No default is passed, so an absent key reads MMKV's default of false; setShareCheckinWx()
     * writes it.
     */
    public static boolean isShareCheckinWx() {
        return getInstance().getBooleanValue("isShareCheckinWX");
    }

    public static boolean isSignRightBtnNew() {
        return getInstance().getBoolean("IsSignRightBtnNew", true);
    }

    /**
     * Per-id like the other tip keys below; an id that never stored a value reads true.
     */
    public static boolean isAddPeopleTipsShown() {
        return getInstance().getBoolean(Me.get().id + "addPeopleTips", true);
    }

    public static boolean isAdminDeptManagerTipsShown() {
        return getInstance().getBoolean(Me.get().id + "getAdminDeptManagerTips", true);
    }

    public static boolean isAdminDeptManagerRootTipsShown() {
        return getInstance().getBoolean(Me.get().id + "getAdminDeptManagerTipsRoot", true);
    }

    /**
     * Reads 0 when absent; the helpers below test it against 0, 1, 2 and 8, and setServerType()
     * writes it.
     */
    public static int getServerType() {
        return getInstance().getIntValue("ServerType", 0);
    }

    /**
     * True on a fresh install too, since an absent ServerType reads 0.
     */
    public static boolean isDefaultServer() {
        return getServerType() == 0;
    }

    public static boolean isServerTypeOne() {
        return getServerType() == 1;
    }

    public static boolean isServerTypeTwo() {
        return getServerType() == 2;
    }

    public static boolean isServerTypeEight() {
        return getServerType() == 8;
    }

    /**
     * Paired with markUserInfosCleared(), which only writes true.
     */
    public static boolean isUserInfosCleared() {
        return getInstance().getBoolean("HasClearUpdateUserInfos", false);
    }

    /**
     * Reads -1 when never set, so a stored timestamp of 0 stays distinguishable from no record.
     */
    public static long getBatteryOptimizeDialogShowTs() {
        return getInstance().getLong("BatteryOptimizeDialogShowTs", -1);
    }

    public static boolean isHybridColorEggsEnabled() {
        return getInstance().getBoolean("hybrid_color_eggs_enable", false);
    }

    /**
     * Falls back to "{}", an empty JSON object, instead of an empty string.
     */
    public static String getHybridColorEggsSetting() {
        return getInstance().getString("hybrid_color_eggs_setting", "{}");
    }

    public static boolean isCreateOrBindDeptGroup() {
        return getInstance().getBoolean("CreateOrBindDeptGroup", true);
    }

    public static boolean hasRequestedContactPermission() {
        return getInstance().getBoolean("HaveRequestContactPermission", false);
    }

    /**
     * An absent key reads 2 and a stored 3 is turned into 2, so this never returns 3: after
     * setUseLocationType(3) it gives 2, after setUseLocationType(1) it gives 1.
     */
    public static int getUseLocationType() {
        int anInt = getInstance().getIntValue("uselocationtype", 2);
        return anInt == 3 ? 2 : anInt;
    }

    public static String getXlogLastUploadFile() {
        return getInstance().getString("XlogFileLastUploadFile", "");
    }

    public static String getXlogSendUpdateTime() {
        return getInstance().getString("XLogFileSendUpdateTime", "");
    }

    public static String getMainProcessXlogLastUploadFile() {
        return getInstance().getString("MainProcessXlogFileLastUploadFile", "");
    }

    /**
     * Reads true until setAppFirstCreate() stores a value.
     */
    public static boolean isAppFirstCreate() {
        return getInstance().getBoolean("AppFirstCreate",true);
    }

    public static boolean isCheckinAmapFirstSignin() {
        return getInstance().getBoolean("checkin_amap_first_signin", false);
    }

    /**
     * No default is passed, so an absent count reads MMKV's int default of 0.
     */
    public static int getCheckinCount() {
        return getInstance().getIntValue("checkin_count");
    }

    /**
     * Read, add one, write back; the write is skipped once the new value would pass 1000, e.g.
     * stored 999 becomes 1000, while stored 1000 computes 1001 and returns without writing, so the
     * count stays at 1000.
     */
    public static void incrementCheckinCount() {
        int count = getCheckinCount();
        count += 1;
        if (count > 1000) {
            return;
        }
        getInstance().putInt("checkin_count", count);
    }

    public static boolean isShowEnvChangeTip() {
        return getInstance().getBoolean("show_env_chg_tip", true);
    }

    /**
     * Reads false when absent; clearShowChatLocationDialog() writes false back.
     */
    public static boolean isShowChatLocationDialog() {
        return getInstance().getBoolean("show_chat_location_dlg", false);
    }

    public static void clearShowChatLocationDialog() {
        getInstance().putBoolean("show_chat_location_dlg", false);
    }

    /**
     * Reads 0 when never set; paired with setXlogLastReportTimeFromWeb().
     */
    public static long getXlogLastReportTimeFromWeb() {
        return getInstance().getLong("XlogLastReportTimeFromWeb", 0);
    }

    public static boolean isCheckInUpdateLogOpen() {
        return getInstance().getBoolean("CheckInUpdateLogOpen", false);
    }

    public static boolean isSetPermissionWhenCallRecognition() {
        return getInstance().getBoolean("set_permission_when_call_recognition", false);
    }

    public static void markSetPermissionWhenCallRecognition() {
        getInstance().putBoolean("set_permission_when_call_recognition", true);
    }

    /**
     * Mark methods like this one only write true; nothing in this class sets the key back to
     * false.
     */
    public static boolean isAutoRequestPermissionWhenCast() {
        return getInstance().getBoolean("AUTO_REQUEST_PERMISSION_WHEN_CAST", false);
    }

    public static void markAutoRequestPermissionWhenCast() {
        getInstance().putBoolean("AUTO_REQUEST_PERMISSION_WHEN_CAST", true);
    }

    /**
     * Both download switches read true when absent; their setters write the same keys.
     */
    public static boolean isUseYzjFileDownloadEnabled() {
        return getInstance().getBoolean("use_yzj_file_download_enable", true);
    }

    public static boolean isDownloadFfmpegEnabled() {
        return getInstance().getBoolean("download_ffmpeg_enable", true);
    }

    public static boolean isFpsFrameTraceEnabled() {
        return getInstance().getBoolean("FpsFrameTraceEnable", false);
    }

    /**
     * Derived, not stored: 1 when UserPrefs holds a non-empty current input user name, 0 when it
     * is null or empty; neither the store nor the sessionFlag field is read.
     */
    public static int getSessionFlag() {
        return !TextUtils.isEmpty(com.melvenix.android.data.prefs.UserPrefs.getCurrentInputUserName()) ? 1 : 0;
    }

    /**
     * Opens the store, then moves the legacy SharedPreferences file of the same name into it:
     * every entry is imported, the count is logged, and the file is emptied with commit(), which
     * writes synchronously. The import must come before the clear or the entries would be lost;
     * because the file is left empty, a later construction takes the else branch and only logs.
     */
    protected AppPrefs() {
        mmkv = MMKV.mmkvWithID("melvenix_app", MMKV.MULTI_PROCESS_MODE);
        final SharedPreferences sp = AppContextHolder.getContext().getSharedPreferences("melvenix_app", Context.MODE_PRIVATE);
        final Map<String, ?> map = sp.getAll();
        if (map != null && map.size() > 0) {
            int result = mmkv.importFromSharedPreferences(sp);
            Logger.info("AppPrefs MMKV importFromSharedPreferences result size = " + result);
            sp.edit().clear().commit();
        } else {
            Logger.info("AppPrefs MMKV don't need importFromSharedPreferences");
        }
    }

    /**
     * Alias of getInstance().
     */
    public static AppPrefs getPrefs() {
        return getInstance();
    }

    /** The company's watermark switch (shown over chats and the address book). */
    public static boolean isWaterMarkEnabled() {
        // Reads CurrentUser's setting, not this store.
        return com.dornemex.emp.prefs.CurrentUser.getInstance().isWaterMarkEnabled();
    }

    /**
     * instance is already set by its initializer, so this normally returns at once; the locked
     * second check builds a new object only if the field is null.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.lock) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Key is "update_to_" + versionName, e.g. "30" gives "update_to_30", the key isUpdatedTo30()
     * reads; a null name gives "update_to_null".
     */
    public static boolean isUpdatedTo(String versionName) {
        return getInstance().getBoolean("update_to_" + versionName, false);
    }

    public static void markUserInfosCleared() {
        getInstance().putBoolean("HasClearUpdateUserInfos", true);
    }

    /**
     * Writes the key that isUpdatedTo() reads for the same name.
     */
    public static void markUpdatedTo(String versionName) {
        getInstance().putBoolean("update_to_" + versionName, true);
    }

    public static boolean isShowAgreeBtn() {
        return getInstance().getBoolean("IfNeedShowAgreeBtn", true);
    }

    public static boolean isShowExtContactTips() {
        return getInstance().getBoolean("NeedShowExtContactTips", true);
    }

    public static boolean isShowFileSecretDocTips() {
        return getInstance().getBoolean("NeedShowFileSecretDocTips", true);
    }

    public static void setSchemeTokenSecret(String secret) {
        getInstance().putString("scheme_token_secret", secret);
    }

    /**
     * Removes every occurrence, not only a leading one, of "kdtest/", then "dev/", then "test/".
     * "kdtest/" goes first because removing "test/" first would turn "kdtest/a.com" into
     * "kda.com"; with this order it gives "a.com", and "x/dev/y" gives "x/y".
     */
    public static String stripTestPrefix(String domain) {
        if (domain == null) {
            return null;
        }

        return domain.replace("kdtest/", "").replace("dev/", "").replace("test/", "");
    }

    /**
     * Null skips the prefix test; any other domain that passes it is online only with ServerType
     * 0, e.g. "a.com" with ServerType 2 gives false. Only the start is tested here, while
     * stripTestPrefix() removes the markers anywhere.
     */
    public static boolean isOnlineEnv(String domian) {
        if (domian == null) {
            return getServerType() == 0;
        }

        // dev/, test/, kdtest/ 开头均不是线上环境
        if (domian.startsWith("dev/") ||
                domian.startsWith("test/") ||
                domian.startsWith("kdtest/")) {
            return false;
        }

        return getServerType() == 0;
    }

    /**
     * Per-eid key with an underscore between the parts; a null eid gives "ContactLatestTime_null",
     * and an absent key reads MMKV's long default of 0.
     */
    public static long getContactLatestTime(String eid) {
        return AppPrefs.getInstance().getLongValue("ContactLatestTime_" + eid);
    }

    public static void setContactLatestTime(String eid, long time) {
        AppPrefs.getInstance().putLong("ContactLatestTime_" + eid, time);
    }

    /**
     * Absent keys read false; setContactLatestUpdated() writes the same per-eid key.
     */
    public static boolean isContactLatestUpdated(String eid) {
        return AppPrefs.getInstance().getBooleanValue("ContactLatestUpdated_" + eid);
    }

    public static void setContactLatestUpdated(String eid, boolean updated) {
        AppPrefs.getInstance().putBoolean("ContactLatestUpdated_" + eid, updated);
    }

    /**
     * Generic flag that reads true until clearFlag() writes false under the same key.
     */
    public static boolean isFlagEnabled(String key) {
        return getInstance().getBoolean(key, true);
    }

    public static void clearFlag(String key) {
        getInstance().putBoolean(key, false);
    }

    public static boolean isLoginSkipAuthDevice() {
        return getInstance().getBoolean("login_skip_auth_device", false);
    }

    /**
     * The hash is appended with no separator; an absent key reads "".
     */
    public static String getEmotionSyncTime(String emotionMD5) {
        return getInstance().getString("emotion_sync_time" + emotionMD5, "");
    }

    public static String getCodeKeyUpdateTime() {
        return getInstance().getStringValue("code_keyupdate_time");
    }

    public static String getCodeKeyUpdateKey() {
        return getInstance().getStringValue("code_keyupdate_key");
    }

    public static void setEmotionSyncTime(String emotionMD5, String response) {
        getInstance().putString("emotion_sync_time" + emotionMD5, response);
    }

    public static String getUserNetworkChangeTime() {
        return getInstance().getString("user_network_change_time", "");
    }


    public static boolean isEditColleagueChangeTip() {
        return getInstance().getBoolean("EditColleagueChangeTipKey", true);
    }

    public static boolean isShowChangeTeamName() {
        return getInstance().getBoolean("showChangeTeamName", true);
    }

    public static boolean isShowSetBirthdayTip() {
        return getInstance().getBoolean("ShowSetBirthdayTip", true);
    }


    public static String getSystemCalendarPkgName() {
        return getInstance().getString("SystemCalendarPkgName", "");
    }

    public static String getSystemCalendarCreateClassName() {
        return getInstance().getString("SystemCalendarCreateClassName", "");
    }

    public static String getWeChatShareFromWhere() {
        return getInstance().getString("weChatShareFromWhere", "");
    }

    public static boolean isFirstGoToTeamAssociatedActivity() {
        return getInstance().getBoolean("first_go_to_team_associated_activity", true);
    }

    public static String getLoginAccountType() {
        return getInstance().getString("login_account_type", "");
    }

    public static boolean isGetColleaguesOriginTips() {
        return getInstance().getBoolean("get_colleagues_origin_tips", false);
    }

    public static void markUseProjectionSuccess() {
        getInstance().putBoolean("USE_PROJECTION_SUCCESS", true);
    }

    public static boolean isUseProjectionSuccess() {
        return getInstance().getBoolean("USE_PROJECTION_SUCCESS", false);
    }

    public static boolean isFirstUseGroupFileMultiSelect() {
        return getInstance().getBoolean("first_use_group_file_multi_select", true);
    }

    public static boolean isLeakCanaryEnabled() {
        return getInstance().getBoolean("leakcanary_enable", false);
    }

    public static boolean isRemoteWebViewEnabled() {
        return getInstance().getBoolean("RemoteWebView_enable", false);
    }

    /**
     * Reads true when absent, so the setting is on until setEncryptDbEnabled(false) is called.
     */
    public static boolean isEncryptDbEnabled() {
        return getInstance().getBoolean("enable_encrypt_db", true);
    }

    public static boolean isRecommendShowContact() {
        return getInstance().getBoolean("RecommendShowContact", false);
    }

    /**
     * Reads "zh-CN" when absent; saveAppLocal() writes this key directly through mmkv.
     */
    public static String getAppLocal() {
        return getInstance().getString("app_local", "zh-CN");
    }

    public static boolean isShowDoNotDisturbGroupHint() {
        return getInstance().getBoolean("ShowDoNotDisturbGroupHint", true);
    }

    /**
     * Reads false when absent; setUseBackupPorts() writes it.
     */
    public static boolean isUseBackupPorts() {
        return getInstance().getBoolean("useBackupPorts", false);
    }

    public static int getNotificationDisableTipCancelTimes() {
        return getInstance().getIntValue("NotificationDisableTipCancelTimes", 0);
    }

    /**
     * Writes Me.get().id + "islock", a key distinct from the "isLostlock" key that isLostLock()
     * reads and setLostLock() writes.
     */
    public static void setIslock(boolean islock) {
        getInstance().putBoolean(Me.get().id + "islock", islock);
    }

    public static void setLostLock(boolean isLockLost) {
        getInstance().putBoolean(Me.get().id + "isLostlock", isLockLost);
    }

    public static void setShareCheckinWx(boolean isShare) {
        getInstance().putBoolean("isShareCheckinWX", isShare);
    }

    public static void setFirstUseCrmClient(boolean isFirst) {
        getInstance().putBoolean("isFirstUseCRMClient", isFirst);
    }

    public static void setSignRightBtnNew(boolean isNew) {
        getInstance().putBoolean("IsSignRightBtnNew", isNew);
    }

    public static void setAddPeopleTips(boolean isShown) {
        getInstance().putBoolean(Me.get().id + "addPeopleTips", isShown);
    }

    public static void setAdminDeptManagerTips(boolean isShown) {
        getInstance().putBoolean(Me.get().id + "getAdminDeptManagerTips", isShown);
    }

    public static void setAdminDeptManagerTipsRoot(boolean isShown) {
        getInstance().putBoolean(Me.get().id + "getAdminDeptManagerTipsRoot", isShown);
    }

    public static void setShowAgreeBtn(boolean isShow) {
        getInstance().putBoolean("IfNeedShowAgreeBtn", isShow);
    }

    public static void setShowExtContactTips(boolean isShow) {
        getInstance().putBoolean("NeedShowExtContactTips", isShow);
    }

    public static void setShowFileSecretDocTips(boolean isShow) {
        getInstance().putBoolean("NeedShowFileSecretDocTips", isShow);
    }

    public static void setLoginSkipAuthDevice(boolean isLogin) {
        getInstance().putBoolean("login_skip_auth_device", isLogin);
    }

    public static void setCodeKeyUpdateTime(String time) {
        getInstance().putString("code_keyupdate_time", time);
    }

    public static void setCodeKeyUpdateKey(String key) {
        getInstance().putString("code_keyupdate_key", key);
    }

    public static void setUserNetworkChangeTime(String time) {
        getInstance().putString("user_network_change_time", time);
    }

    public static void setEditColleagueChangeTip(boolean isShown) {
        getInstance().putBoolean("EditColleagueChangeTipKey", isShown);
    }

    public static void setShowChangeTeamName(boolean isShowChangeTeamName) {
        getInstance().putBoolean("showChangeTeamName", isShowChangeTeamName);
    }

    public static void setShowSetBirthdayTip(boolean isShowSetBirthdayTip) {
        getInstance().putBoolean("ShowSetBirthdayTip", isShowSetBirthdayTip);
    }

    public static void setSystemCalendarPkgName(String pkgName) {
        getInstance().putString("SystemCalendarPkgName", pkgName);
    }

    public static void setSystemCalendarCreateClassName(String className) {
        getInstance().putString("SystemCalendarCreateClassName", className);
    }

    public static void setWeChatShareFromWhere(String where) {
        getInstance().putString("weChatShareFromWhere", where);
    }

    public static void setFirstGoToTeamAssociatedActivity(boolean isFirst) {
        getInstance().putBoolean("first_go_to_team_associated_activity", isFirst);
    }

    public static void setLoginAccountType(String accountType) {
        getInstance().putString("login_account_type", accountType);
    }

    public static void setGetColleaguesOriginTips(boolean isShown) {
        getInstance().putBoolean("get_colleagues_origin_tips", isShown);
    }

    public static void setFirstUseGroupFileMultiSelect(boolean b) {
        getInstance().putBoolean("first_use_group_file_multi_select", b);
    }

    public static void setLeakCanaryEnabled(boolean enabled) {
        getInstance().putBoolean("leakcanary_enable", enabled);
    }

    public static void setRemoteWebViewEnabled(boolean enabled) {
        getInstance().putBoolean("RemoteWebView_enable", enabled);
    }

    public static void setEncryptDbEnabled(boolean enabled) {
        getInstance().putBoolean("enable_encrypt_db", enabled);
    }

    public static void setRecommendShowContact(boolean enabled) {
        getInstance().putBoolean("RecommendShowContact", enabled);
    }

    public static void setShowDoNotDisturbGroupHint(boolean isShow) {
        getInstance().putBoolean("ShowDoNotDisturbGroupHint", isShow);
    }

    /**
     * Instance writers like this forward to the static mmkv, so every instance shares one store.
     */
    public void putInt(String key, int val) {
        mmkv.encode(key, val);
    }

    public static void setLocationModeSdk(int mode) {
        AppPrefs.getInstance().putInt("location_mode_sdk", mode);
    }

    /**
     * Stores any int; only 0, 1, 2 and 8 are tested by the helpers above, so a value such as 5
     * makes all four of them false.
     */
    public static void setServerType(int mode) {
        AppPrefs.getInstance().putInt("ServerType", mode);
    }

    /**
     * A stored 3 is read back as 2 by getUseLocationType().
     */
    public static void setUseLocationType(int isUseMapType) {
        AppPrefs.getInstance().putInt("uselocationtype", isUseMapType);
    }

    public static void setHybridColorEggsEnabled(boolean enableHybridColorEggs) {
        getInstance().putBoolean("hybrid_color_eggs_enable", enableHybridColorEggs);
    }

    public static void setHybridColorEggsSetting(String hybridColorEggsSetting) {
        getInstance().putString("hybrid_color_eggs_setting", hybridColorEggsSetting);
    }

    public static void setCreateOrBindDeptGroup(boolean createOrBindDeptGroup) {
        getInstance().putBoolean("CreateOrBindDeptGroup", createOrBindDeptGroup);
    }

    public static void setRequestedContactPermission(boolean requested) {
        getInstance().putBoolean("HaveRequestContactPermission", requested);
    }

    public static void setXlogLastUploadFile(String xlogLastUploadFile) {
        getInstance().putString("XlogFileLastUploadFile", xlogLastUploadFile);
    }

    public static void setXlogSendUpdateTime(String xlogLastUpdateTime) {
        getInstance().putString("XLogFileSendUpdateTime", xlogLastUpdateTime);
    }

    public static void setMainProcessXlogLastUploadFile(String xlogLastUploadFile) {
        getInstance().putString("MainProcessXlogFileLastUploadFile", xlogLastUploadFile);
    }

    /**
     * Writes the key that isLogin() reads.
     */
    public static void setLogin(boolean isLogin) {
        getInstance().putBoolean("is_login", isLogin);
    }

    public static void setCustomCameraEnabled(boolean enabled) {
        getInstance().putBoolean(Me.get().id + "enable_custom_camera", enabled);
    }

    public static void setAppFirstCreate(boolean isAppFirstCreate) {
        getInstance().putBoolean("AppFirstCreate", isAppFirstCreate);
    }

    public static void setCheckinAmapFirstSignin(boolean show) {
        getInstance().putBoolean("checkin_amap_first_signin", show);
    }

    /**
     * The argument is stored as given and isShowEnvChangeTip() returns it; that getter reads true
     * when the key is absent.
     */
    public static void setShowEnvChangeTip(boolean isNotShow) {
        getInstance().putBoolean("show_env_chg_tip", isNotShow);
    }

    public static void setBatteryOptimizeDialogShowTs(long ts) {
        getInstance().putLong("BatteryOptimizeDialogShowTs", ts);
    }

    public static void setGetCurrentAppIsNewApp(boolean state) {
        getInstance().putBoolean("GetCurrentAppIsNewApp", state);
    }

    public static void setGetCurrentAppVersion(int version) {
        getInstance().putInt("GetCurrentAppVersion", version);
    }

    public static void setXlogLastReportTimeFromWeb(long time) {
        getInstance().putLong("XlogLastReportTimeFromWeb", time);
    }

    public static void setCheckInUpdateLogOpen(boolean checkInUpdateLogOpen) {
        getInstance().putBoolean("CheckInUpdateLogOpen", checkInUpdateLogOpen);
    }

    public static void setUseYzjFileDownloadEnabled(boolean enable) {
        getInstance().putBoolean("use_yzj_file_download_enable", enable);
    }

    public static void setDownloadFfmpegEnabled(boolean enable) {
        getInstance().putBoolean("download_ffmpeg_enable", enable);
    }

    public static void setUseBackupPorts(boolean enable) {
        getInstance().putBoolean("useBackupPorts", enable);
    }

    public static void setNotificationDisableTipCancelTimes(int times) {
        getInstance().putInt("NotificationDisableTipCancelTimes", times);
    }

    /**
     * Removes every key of the "melvenix_app" store, including login and per-id entries; the ad
     * store that AdPrefs.clear() empties is separate.
     */
    public static void clear() {
        mmkv.clear().commit();
    }

    public void putLong(String key, long val) {
        mmkv.encode(key, val);
    }

    public long getLong(String key, long def) {
        return mmkv.decodeLong(key, def);
    }

    public void putBoolean(String key, boolean val) {
        mmkv.encode(key, val);
    }

    /**
     * Boxes MMKV's primitive result, so it is never null when the static getters unbox it.
     */
    public Boolean getBoolean(String key, boolean def) {
        return mmkv.decodeBool(key, def);
    }

    public void putString(String key, String val) {
        mmkv.encode(key, val);
    }

    /**
     * Absent keys read "" rather than null.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return mmkv.decodeString(key, def);
    }

    public boolean containsKey(final String key) {
        return mmkv.containsKey(key);
    }

    // MMK Proxy
    public static boolean saveAppLocal(String appLocal) {
        // Uses mmkv directly rather than getInstance(); the field is already set because the
        // instance is built when the class loads. Returns MMKV's encode result, and getAppLocal()
        // reads the key.
        return mmkv.encode("app_local", appLocal);
    }

    /**
     * The no-default readers below fall back to MMKV's own defaults: 0 for numbers, false for
     * booleans.
     */
    public long getLongValue(String key) {
        return mmkv.decodeLong(key);
    }

    public Boolean getBooleanValue(String key) {
        return mmkv.decodeBool(key);
    }

    public int getIntValue(String key) {
        return mmkv.decodeInt(key);
    }

    public int getIntValue(String key, int defaultVal) {
        return mmkv.decodeInt(key, defaultVal);
    }

    /**
     * Absent keys read "", unlike BasePrefs.getString(), which passes no default to MMKV.
     */
    public String getStringValue(String key) {
        return mmkv.decodeString(key, "");
    }

    public boolean getBooleanValue(String key, boolean defaultVal) {
        return mmkv.decodeBool(key, defaultVal);
    }

    public void setBooleanValue(String key, boolean val) {
        mmkv.encode(key, val);
    }

    public void setIntValue(String key, int val) {
        mmkv.encode(key, val);
    }

    public long getLong(String key) {
        return mmkv.decodeLong(key);
    }

    public static void saveSchemeToken(String token) {
        getInstance().putString("scheme_token", token);
    }

    /**
     * A saved login account is usable once its test-environment prefix is removed.
     */
    public static boolean isValidAccount(String account) {
        // stripTestPrefix() returns null for null, and an account made only of markers, e.g.
        // "test/", strips to "", so both give false; "test/abc" gives true.
        return !TextUtils.isEmpty(stripTestPrefix(account));
    }

    /**
     * Web pages use the X5 core only when the web core setting chose it (1); otherwise the
     * system WebView.
     */
    public static boolean isX5Enabled() {
        // Only an exact 1 counts; an absent key reads 0, and any other stored value also gives
        // false.
        return getInstance().getIntValue("web_core_setting", 0) == 1;
    }

    /**
     * Reads 0 when absent; setRecordTipCount() writes it.
     */
    public static int getRecordTipCount() {
        return getInstance().getIntValue("record_tip_count", 0);
    }

    public static void setRecordTipCount(int count) {
        getInstance().putInt("record_tip_count", count);
    }

    public static boolean isShowSecretFileTip() {
        return getInstance().getBoolean("show_secret_file_tip", true);
    }

    public static void setShowSecretFileTip(boolean show) {
        getInstance().putBoolean("show_secret_file_tip", show);
    }

    public static void setErrorLocationType(int type) {
        getInstance().putInt("error_location_type", type);
    }

}
