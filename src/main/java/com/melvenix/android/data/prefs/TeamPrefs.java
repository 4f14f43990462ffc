/*
 * Holds per-company (per "eid") settings in one cached KdPreferences file and wraps them in typed
 * getters and setters. openPrefs selects the company file. Every other accessor then goes through
 * openTeamPrefs with the static mEid, so all reads and writes hit whichever company was opened
 * last. applyServerConfig copies a server JSON object into that file, using a default for each
 * missing field. The typed accessors later turn those stored "0"/"1" strings and ints into
 * booleans. Keys prefixed with Me.get().id keep separate values for each user inside the same
 * company file.
 */
package com.melvenix.android.data.prefs;

import android.text.TextUtils;

import com.melvenix.android.util.KdPreferences;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.delegate.DelegateHelper;

import org.json.JSONObject;

public class TeamPrefs {
    /**
     * The single open preferences file, rebuilt by openTeamPrefs whenever a different eid is
     * requested.
     */
    private static KdPreferences cachedPrefs;
    /**
     * Company id that cachedPrefs was opened for. Starts empty and is replaced on each
     * openTeamPrefs call with a new eid.
     */
    private static String mEid = "";


    /**
     * Writes every listed key into the current company file, even when the server omitted it, so a
     * stale value from an earlier sync is overwritten by the default. A null json writes nothing.
     * Keys are stored under the same names as in the JSON, except isNewSplash, which is also
     * copied to isShowNewSplash.
     */
    public static void applyServerConfig(JSONObject json) throws Exception {
        if (json != null) {

            // The fallback here is null, so a missing field passes null on to putString rather
            // than a default string.
            putOptionalString("V8_CRM_UserExtId", null, json);

            //0：关闭邀请  1：开启邀请
            putOptionalString("invitation", "1", json);
            //0：邀请成员不需要审核 1：需要审核
            putOptionalString("isInviteApprove", "1", json);
            putOptionalString("contactStyle", "A", json);
            //老版云账号开通企业是否需要校验 1: 开启 0 :关闭
            putOptionalString("enterVerified", "0", json);
            //是否支持截屏快捷分享
            putOptionalString("takeScreenshotEnable", "0", json);
            //应用中心个人应用
            putOptionalString("isShowAppCategory", "0", json);
            //应用中心人力云应用
            putOptionalString("appcenterType3", "0", json);
            //应用中心iClould应用
            putOptionalString("appcenterType2", "0", json);
            //工作台应用title
            putOptionalString("appTabName", "", json);
            //体外生态应用
            putOptionalString("tribeAppType", "0", json);
            //是否显示同仁选项
            putOptionalInt("isShowColleagueTab", 0, json);
            //是否显示匿名空间  1:显示 0:不显示
            putOptionalInt("isShowAnonymousSpace", 0, json);
            //撤回消息蓝色显示，撤回重编辑时间
            putOptionalString("withdrawDuration", "", json);
            //升级类型
            putOptionalInt("upgradleType", 0, json);
            //机器人配置
            putOptionalInt("isOpenRobot", 0, json);
            //名片夹
            putOptionalInt("showCamcard", 0, json);
            //我推荐的活动
            putOptionalInt("me_recommendactivity", 0, json);
            //组织隐藏 1 隐藏
            putOptionalString("secretOrg", "0", json);
            //闪屏是否请求图片 1，请求； 0，不请求
            putOptionalString("isNewSplash", "0", json);
            //组员排列顺序 1：按组织排列 0：按人员排列
            putOptionalString("OrganizationalStructureSort", "0", json);
            // Reads isNewSplash a second time and stores it under the separate key
            // isShowNewSplash, which getNewSplashFlag reads.
            setNewSplashFlag(json.optString("isNewSplash", "0"));
            putOptionalString("multiLanguageEnable", "0", json);
            putOptionalString("showDeptGroup", "0", json);
            //是否隐藏直播入口
            putOptionalString("livestreamEnabled", "0", json);
            //是否置顶公众号
            checkForceTopPubAcc(json.optString("forceTopPubAcc"));
            // Must stay after checkForceTopPubAcc, which compares the incoming account with the
            // one stored now. If it were stored first, the comparison would always match and
            // forceTopGroupId would never be reset.
            putOptionalString("forceTopPubAcc", "", json);

            putOptionalInt("statusSetting", 0, json);
            putOptionalInt("addressCustomerEnabled", 0, json);
            putOptionalInt("isLocationReporting", 1, json);
            putOptionalInt("cloudLab", 1, json);
            //item_mine_company_value_guidance 企业价值屏蔽设置
            putOptionalInt("company_value_guidance", 0, json);
            putOptionalInt("autoUploadLog", 0, json);
            putOptionalInt("prePullMsg", 0, json);
            putOptionalInt("useMars", 1, json);
            putOptionalInt("newStatusSetting", 0, json);
            putOptionalInt("takePhotoType", 1, json);
            //是否开启群聊搜索 1:开启;0:关闭
            putOptionalInt("isGroupSearch", 0, json);
            //通讯录电话显示风格
            putOptionalInt("contactPhoneStyle", 0, json);
            putOptionalInt("newContactSelectedStyle", 0, json);
            putOptionalString("allowHidePhoneUserCall", "0", json);
            //显示勋章新位置
            putOptionalInt("userInfoMedalNewPosition", 0, json);
            //是否开启文件预览
            putOptionalInt("filePreview", 0, json);
            //用户信息优化-同步离职状态到推推
            putOptionalInt("isOpenHrSyncOver", 0, json);
            //是否打开新的考勤打卡 1：打开 0：不打开  考勤打卡新版特性
            putOptionalInt("attendancenew", 0, json);
            //是否打开删除签到记录
            putOptionalInt("enableDelSignRecord", 0, json);
            //是否显示eLBS入口
            putOptionalInt("isOpenElbs", 0, json);
            //是否默认打开翻译
            putOptionalInt("isTranslationEnable", 0, json);
            //1:同意活动需h5提交请求时，支持x-select key；0：同意活动需h5提交请求时，不支持x-select key
            putOptionalInt("h5InputAccept", 1, json);
            //是否开启新审批流,1:是;0:否  默认为0
            putOptionalInt("isNewWorkflow", 0, json);
            //是否打开消息列表是否按各最新消息时间排列 1:开启 0:关闭
            putOptionalInt("msgListTypeNewest", 0, json);
            //1：为部门小云助手群 0:为普通应用群
            putOptionalInt("XiaoYunAssistantGroup", 0, json);
            //海外域名
            putOptionalString("overseasNodeDomain", "", json);
            // Only a nested JSON object is kept. If "domains" is missing or holds any other type,
            // "{}" is stored instead.
            putOptionalJson("domains", "{}", json);
            // Hands the whole server object on after all keys are stored, so gray-release parsing
            // sees the same JSON.
            DelegateHelper.INSTANCE.parseGrayParams(json);
        }
    }


    /**
     * Serialises a nested object to its JSON text so it can be kept as a plain string preference.
     */
    private static void putOptionalJson(String name, String defaultValue, JSONObject json) throws Exception {
        JSONObject obj = json.optJSONObject(name);
        String value = obj != null ? obj.toString() : defaultValue;
        putString(name, value);
    }

    /**
     * optInt also accepts numeric strings, so "1" is stored as 1. Values that cannot be read as a
     * number fall back to defaultValue.
     */
    private static void putOptionalInt(String name, int defaultValue, JSONObject json) throws Exception {
        int v = json.optInt(name, defaultValue);
        putIntSetting(name, v);
    }

    /**
     * optString stores non-string values by their text form, so a number 1 becomes "1" and still
     * matches the "1".equals checks in the getters.
     */
    private static void putOptionalString(String name, String defaultValue, JSONObject json) throws Exception {
        String v = json.optString(name, defaultValue);
        putString(name, v);
    }

    /**
     * Returns the cached file when eid equals mEid. Otherwise it switches mEid and opens
     * "yzj_team_" + eid. For example, after openTeamPrefs("e1") the file is yzj_team_e1, and a
     * call with "e2" replaces it for all later accessors.
     */
    private static KdPreferences openTeamPrefs(String eid) {
        // The null check covers the first call. Because mEid starts empty, a call with an empty
        // eid would otherwise never open a file.
        if (cachedPrefs == null || !TeamPrefs.mEid.equals(eid)) {
            TeamPrefs.mEid = eid;
            cachedPrefs = new KdPreferences("yzj_team_" + TeamPrefs.mEid);
        }
        return cachedPrefs;
    }

    /**
     * Needs to be called with the company id before the accessors below, since they all reuse mEid
     * rather than taking an eid.
     */
    public static void openPrefs(String eid){
        openTeamPrefs(eid);
    }
    /**
     * Like the other plain accessors, this reads from the file chosen by the last openPrefs call,
     * not from a particular company.
     */
    public static String getString(String key) {
        return openTeamPrefs(mEid).getStringValue(key);
    }

    public static int getInt(String key) {
        return openTeamPrefs(mEid).getIntValue(key);
    }

    /**
     * Reads the boolean stored under key. hasNoSignGroup uses it to read the flag that
     * setNoSignGroup writes.
     */
    public static boolean hasKey(String key){
        return openTeamPrefs(mEid).getBooleanValue(key);
    }

    public static long getLong(String key) {
        return openTeamPrefs(mEid).getLongValue(key);
    }

    public static void putString(String key, String value) {
        openTeamPrefs(mEid).putStringValue(key, value);
    }

    public static void putLong(String key, long value) {
        openTeamPrefs(mEid).putLongValue(key, value);
    }

    /**
     * Boxes the int result. The default applies when the key is absent from the current company
     * file.
     */
    public static Integer getIntSetting(String key, int defValue) {
        return openTeamPrefs(mEid).getIntValue(key, defValue);
    }

    public static Long getLongOrDefault(String key, long defaultValue) {
        return openTeamPrefs(mEid).getLongValue(key, defaultValue);
    }

    public static void putIntSetting(String key, int value) {
        openTeamPrefs(mEid).putIntValue(key, value);
    }

    /**
     * Per-user key, for example user id "u1" reads "u1showLeadUserToAddPartTimeJobTip". The
     * default is true, so the tip shows until setLeadUserToAddPartTimeJobTip(false) is called.
     */
    public static boolean canShowPartTimeJobTip() {
        return getBooleanOrDefault(Me.get().id + "showLeadUserToAddPartTimeJobTip", true);
    }

    public static boolean canShowDeptSetting() {
        return getBooleanOrDefault(Me.get().id + "showDeptSetting", true);
    }

    public static void setDeptSetting(boolean isShow) {
        putBoolean(Me.get().id + "showDeptSetting", isShow);
    }

    public static boolean canShowAddOrDeleteDept() {
        return getBooleanOrDefault(Me.get().id + "ShowAddOrDeleteDept", true);//默认为true
    }

    public static void setAddOrDeleteDept(boolean isShow) {
        putBoolean(Me.get().id + "ShowAddOrDeleteDept", isShow);
    }

    public static boolean canShowPreInstallDeptTip() {

        return getBooleanOrDefault(Me.get().id + "showPreInstallDeptTip", true);
    }

    public static void setPreInstallDeptTip(boolean isShow) {
        putBoolean(Me.get().id + "showPreInstallDeptTip", isShow);
    }

    public static boolean canShowDeptCanDragTip() {
        return getBooleanOrDefault(Me.get().id + "setShowDeptCanDrogTip", true);
    }

    public static void setDeptCanDragTip(boolean isShow) {
        putBoolean(Me.get().id + "setShowDeptCanDrogTip", isShow);
    }

    public static boolean hasClickedOrganStructList() {
        return getBooleanOrDefault(Me.get().id + "setHaveOrganStructListClicked", false);
    }

    public static void setOrganStructListClicked(boolean clicked) {
        putBoolean(Me.get().id + "setHaveOrganStructListClicked", clicked);
    }

    /**
     * Only the exact string "1" counts. An empty value, "0" or a null value all give false.
     */
    public static boolean isSecretOrg() {
        if ("1".equals(getString("secretOrg"))) return true;
        return false;
    }

    public static boolean canShowMyFileGuide() {
        return getBooleanOrDefault(Me.get().id + "showMyFileGuide", true);
    }

    public static void setMyFileGuide(boolean isShow) {
        putBoolean(Me.get().id + "showMyFileGuide", isShow);
    }

    /**
     * Defaults to false when the flag was never set for this company.
     */
    public static boolean isAppManager() {
        return openTeamPrefs(mEid).getBooleanValue("isAppManager", false);
    }

    public static void setAppManager(boolean isAppManager) {
        openTeamPrefs(mEid).putBooleanValue("isAppManager", isAppManager);
    }

    public static String getNewSplashFlag() {
        return openTeamPrefs(mEid).getStringValue("isShowNewSplash");
    }

    public static void setNewSplashFlag(String flag) {
        openTeamPrefs(mEid).putStringValue("isShowNewSplash", flag);
    }

    /**
     * Returns false whenever cloud lab is off, whatever is stored. When it is on, the value lives
     * in AppPrefs, which is shared across companies.
     */
    public static boolean isVoiceTransferEnabled() {
        if (isCloudLabEnabled()) {
            // 从团队配置迁移到应用配置
            if (!AppPrefs.getInstance().containsKey("voice_transfer")) {
                // Carries an old per-company int over to AppPrefs. A stored int of 0 becomes true,
                // and any other value becomes false.
                AppPrefs.getInstance().putBoolean("voice_transfer",
                        openTeamPrefs(mEid).getIntValue("voice_transfer") == 0);
                // Deletes the team key after copying it, so the migration runs once. Later calls
                // find the AppPrefs key and skip this block.
                openTeamPrefs(mEid).delete("voice_transfer");
            }
            // Defaults to true if nothing was migrated or set.
            return AppPrefs.getInstance().getBoolean("voice_transfer", true);
        }
        return false;
    }

    public static void setVoiceTransfer(boolean enabled) {
        setVoiceTransferEnabled(enabled);
    }

    public static boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    /** The group filter picked in the message list ("0" = all groups). */
    public static void setEmpToken(String filterId) {
        // Delegates to setEmpIdentifier, so the value is written to CurrentUser rather than to the
        // team preferences file.
        setEmpIdentifier(filterId);
    }

    public static void setVoiceTransferEnabled(boolean enabled) {
        AppPrefs.getInstance().putBoolean("voice_transfer", enabled);
    }


    public static boolean isVoiceAssistantWakeUp() {
        // Both the stored flag and cloud lab must be on. Turning cloud lab off hides the wake-up
        // setting without erasing it.
        return openTeamPrefs(mEid).getBooleanValue("voice_assistant_wake_up", false) && isCloudLabEnabled();
    }

    public static void setVoiceAssistantWakeUp(boolean wakeUp) {
        openTeamPrefs(mEid).putBooleanValue("voice_assistant_wake_up", wakeUp);
    }


    public static boolean isGroupSearchEnabled() {
        return openTeamPrefs(mEid).getIntValue("isGroupSearch") != 0;
    }

    public static boolean isCloudLabEnabled() {
        // Defaults to 1, which matches the default applyServerConfig writes. Only the value 1
        // enables the feature, so 2 counts as off.
        return openTeamPrefs(mEid).getIntValue("cloudLab", 1) == 1;
    }

    public static boolean isAddressCustomerEnabled() {
        return openTeamPrefs(mEid).getIntValue("addressCustomerEnabled") != 0;
    }

    public static long getAppAdminChangeTime() {
        return openTeamPrefs(mEid).getLongValue("appadmin_change_updatetime", -1);
    }

    public static void setAppAdminChangeTime(long time) {
        openTeamPrefs(mEid).putLongValue("appadmin_change_updatetime", time);
    }

    public static String getCommonAdsUpdateDate() {
        return openTeamPrefs(mEid).getStringValue("CommonAdsLastUpdateTimeFromEveryDay_1", "");
    }

    public static void setCommonAdsUpdateDate(String nowDate) {
        openTeamPrefs(mEid).putStringValue("CommonAdsLastUpdateTimeFromEveryDay_1", nowDate);
    }

    public static long getCommonAdsLastUpdateTime() {
        return openTeamPrefs(mEid).getLongValue("CommonAdsLastUpdateTimeFromEvery4Hours", 0);
    }

    public static void setCommonAdsLastUpdateTime(long time) {
        openTeamPrefs(mEid).putLongValue("CommonAdsLastUpdateTimeFromEvery4Hours", time);
    }

    public static String getCurrentCompanyLogo() {
        // Falls back to the user-level logo when the company has none stored, then reads the team
        // value again to return it.
        if (StringUtils2.isEmpty(openTeamPrefs(mEid).getStringValue("currentCompanyLogo"))) {
            return UserPrefs.getCurrentCompanyLogo();
        }
        return openTeamPrefs(mEid).getStringValue("currentCompanyLogo");
    }

    public static void setCurrentCompanyLogo(String logo) {
        openTeamPrefs(mEid).putStringValue("currentCompanyLogo", logo);
    }

    public static long getAppUpdateTime() {
        return openTeamPrefs(mEid).getLongValue("appUpdateTime");
    }

    public static void setAppUpdateTime(long time) {
        openTeamPrefs(mEid).putLongValue("appUpdateTime", time);
    }

    public static boolean isColorEggsActivityOpen() {
        return openTeamPrefs(mEid).getBooleanValue("isOpenColorEggsActivity", false);
    }

    public static void setColorEggsActivityOpen(boolean isOpen) {
        openTeamPrefs(mEid).putBooleanValue("isOpenColorEggsActivity", isOpen);
    }

    public static boolean isWebViewRemoteDebugOpen() {
        return openTeamPrefs(mEid).getBooleanValue("OpenWebViewRemoteDebug", false);
    }

    public static void setWebViewRemoteDebugOpen(boolean isOpen) {
        openTeamPrefs(mEid).putBooleanValue("OpenWebViewRemoteDebug", isOpen);
    }

    public static String getForceTopPubAcc() {
        //置顶公众号的e+号  为空时 不置顶
        return getString("forceTopPubAcc");
    }

    /**
     * Resets forceTopGroupId when the server names a new pinned account. An empty or null incoming
     * value leaves everything unchanged.
     */
    public static void checkForceTopPubAcc(String forceTopPubAcc) {
        if (TextUtils.isEmpty(forceTopPubAcc)) {
            return;
        }
        String preAcc = getForceTopPubAcc();
        // Also clears the group id when no account was stored before, so the first pinned account
        // never reuses an old group id.
        if (TextUtils.isEmpty(preAcc)
                || !TextUtils.equals(preAcc, forceTopPubAcc)) {
            putString("forceTopGroupId", "");
        }

    }

    public static int getTeamOpenType() {
        return openTeamPrefs(mEid).getIntValue("team_open_type", 0);
    }

    public static String getEditionType() {
        return openTeamPrefs(mEid).getStringValue("edition_type", "");
    }

    public static void setEditionType(String edition_type) {
        openTeamPrefs(mEid).putStringValue("edition_type", edition_type);
    }

    public static boolean hasWorkBenchUnreadCount() {
        return openTeamPrefs(mEid).getBooleanValue("sp_work_bench_unread_count", false);
    }

    public static void setWorkBenchUnreadCount(boolean hasUnreadCount) {
        openTeamPrefs(mEid).putBooleanValue("sp_work_bench_unread_count", hasUnreadCount);
    }

    public static KdPreferences getPrefs() {
        return openTeamPrefs(mEid);
    }

    public static boolean canShowDepartmentGroupHelp() {
        return openTeamPrefs(mEid).getBooleanValue(Me.get().id + "showDepartmentGroupHelp", true);

    }

    public static void setDepartmentGroupHelp(boolean isShow) {
        openTeamPrefs(mEid).putBooleanValue(Me.get().id + "showDepartmentGroupHelp", isShow);

    }

    public static boolean canShowColleagueRole() {
        return openTeamPrefs(mEid).getBooleanValue(Me.get().id + "ShowColleagueRole", true);

    }

    public static void setColleagueRole(boolean isShow) {
        openTeamPrefs(mEid).putBooleanValue(Me.get().id + "ShowColleagueRole", isShow);

    }

    // 老版云账号开通企业是否需要校验
    public static String getEnterVerified() {
        return getString("enterVerified");
    }

    public static boolean isTakeScreenshotEnabled() {
        return "1".equals(getString("takeScreenshotEnable"));
    }

    public static boolean isAppCenterType3() {
        return "1".equals(getString("appcenterType3"));
    }

    public static boolean isAppCenterType2() {
        return "1".equals(getString("appcenterType2"));
    }

    public static int getUpgradeType() {
        return getInt("upgradleType");
    }

    public static int getOpenRobot() {
        return getInt("isOpenRobot");
    }

    //撤回消息蓝色显示，重新编辑时间周期
    public static String getWithdrawDuration() {
        return getString("withdrawDuration");
    }

    public static boolean canShowCreateNavOrg() {
        return getBooleanOrDefault(Me.get().id + "showCreateNavorg", true);
    }

    public static void setCreateNavOrg(boolean isShow) {
        putBoolean(Me.get().id + "showCreateNavorg", isShow);
    }


    /**
     * 当前用户是否开启翻译
     */
    public static boolean isTranslationEnabled() {
        return getIntSetting("isTranslationEnable", 0) == 1;
    }

    public static String getFellowCacheEtag() {
        return getString("fellowCacheEtag");
    }

    public static void setFellowCacheEtag(String fellowCacheEtag) {
        putString("fellowCacheEtag", fellowCacheEtag);
    }




    public static boolean isWatermarkCheckDue() {

        // Last check time saved by setWatermarkCheckTime. A stored 0 makes the check due at once.
        long watermarkCheckTime = openTeamPrefs(mEid).getLongValue("setWatermarkCheckTime");
        // Due once at least 4 hours have passed: 4*60*60*1000 = 14,400,000 ms. This fits in an
        // int, so no long literal is needed here.
        return ((System.currentTimeMillis() - watermarkCheckTime) >= 4 * 60 * 60 * 1000);
    }

    public static void setWatermarkCheckTime(long watermarkCheckTime) {
        openTeamPrefs(mEid).putLongValue("setWatermarkCheckTime", watermarkCheckTime);
    }

    public static Boolean isCustomWatermark() {
        return openTeamPrefs(mEid).getBooleanValue("isCustomWatermark", false);

    }

    public static void setCustomWatermark(Boolean isCustomWatermark) {
        openTeamPrefs(mEid).putBooleanValue("isCustomWatermark", isCustomWatermark);

    }

    public static void setFirstWatermark(String firstWatermark) {
        openTeamPrefs(mEid).putStringValue("firstWatermark", firstWatermark);
    }

    public static void setSecondWatermark(String secondWatermark) {
        openTeamPrefs(mEid).putStringValue("secondWatermark", secondWatermark);
    }

    public static String getFirstWatermark() {
        return openTeamPrefs(mEid).getStringValue("firstWatermark", "");
    }

    public static String getSecondWatermark() {
        return openTeamPrefs(mEid).getStringValue("secondWatermark", "");
    }

    public static boolean isFeatureAlwaysOn() {
        return true;
    }

    public static boolean isXiaoYunAssistantGroup() {
        return getIntSetting("XiaoYunAssistantGroup", 0) == 1;

    }


    public static boolean hasSession() {
        // Asks AppPrefs with a null argument and inverts the result, so this is true outside the
        // online environment.
        return !AppPrefs.isOnlineEnv(null);
    }

    public static boolean hasSpecialAttention() {
        // Either a true feature-config switch or the server-type check in AppPrefs enables it.
        return FeatureConfigsManager.getInstance().getBoolean("specialAttention", false) || AppPrefs.isServerTypeOne();
    }

    public static boolean isDefaultEnabled() {
        return true;
    }

    public static String getOverseasNodeDomain() {
        String str = getString("overseasNodeDomain");
        if (!TextUtils.isEmpty(str) && str.startsWith("https://")) {
            if (str.endsWith("/"))
                return str.substring(0, str.length() - 1);
            else return getString("overseasNodeDomain");
        }
        return "";
    }

    public static String getWorkBenchHeadCase() {
        return openTeamPrefs(mEid).getStringValue("work_bench_head_case", "{}");
    }

    public static void setWorkBenchHeadCase(String json) {
        openTeamPrefs(mEid).putStringValue("work_bench_head_case", json);
    }

    public static boolean isManagerInnerCheckInPhotoRequired(){
        return openTeamPrefs(mEid).getBooleanValue("getManagerOpenInnerCheckInNeedTakePhoto", true);
    }

    public static void setManagerInnerCheckInPhotoRequired(boolean isOpenInnerCheckInPhotoTake){
        openTeamPrefs(mEid).putBooleanValue("getManagerOpenInnerCheckInNeedTakePhoto", isOpenInnerCheckInPhotoTake);
    }

    public static void setShowIntelligentSignTips(boolean isShow) {
        openTeamPrefs(mEid).putBooleanValue("checkin_showIntelligentSignTips", isShow);
    }


    public static boolean canShowDepartmentGroupHelpNew() {
        return openTeamPrefs(mEid).getBooleanValue(Me.get().id + "showDepartmentGroupHelp_new", true);

    }

    public static void setDepartmentGroupHelpNew(boolean isShow) {
        openTeamPrefs(mEid).putBooleanValue(Me.get().id + "showDepartmentGroupHelp_new", isShow);

    }

    public static boolean isOpenNetWorkGroup() {
        return openTeamPrefs(mEid).getBooleanValue("OpenNetWorkGroup", false);

    }

    public static void setOpenNetWorkGroup(boolean isOpenNetWorkGroup) {
        openTeamPrefs(mEid).putBooleanValue("OpenNetWorkGroup", isOpenNetWorkGroup);

    }

    public static void setNoSignGroup(boolean noSignGroup) {
        putBoolean("isCurrentCompanyHasNoSignGroup", noSignGroup);

    }

    public static String getEmpIdentifier() {
        return CurrentUser.getInstance().getEmpIdentifier();
    }

    public static void setEmpIdentifier(String identifier) {
        CurrentUser.getInstance().setEmpIdentifier(identifier);
    }

    public static boolean isAutoUploadLog() {
        return getInt("autoUploadLog") == 1;

    }

    public static boolean isPrePullMsg() {
        return getInt("prePullMsg") == 1;

    }

    public static boolean isNewStatusSetting() {
        return getInt("newStatusSetting") == 1;
    }

    public static int getAttendanceNew() {
        return getInt("attendancenew");
    }

    public static int getEnableDelSignRecord() {
        return getInt("enableDelSignRecord");
    }


    public static int getNewWorkflow() {
        return getInt("isNewWorkflow");
    }

    public static int getOpenElbs() {
        return getInt("isOpenElbs");
    }

    public static void setHybridAppSp(String json) {
        openTeamPrefs(mEid).putStringValue("hybrid_app_sp", json);
    }

    public static String getHybridAppSp() {
        return openTeamPrefs(mEid).getStringValue("hybrid_app_sp", "{}");
    }

    public static boolean isNewContactSelectedStyle() {
        return getInt("newContactSelectedStyle") == 1;
    }

    public static void setAgreementCheckDate(String pwdcheckDate) {
        openTeamPrefs(mEid).putStringValue(Me.get().id + "setAgreementCheckDate", pwdcheckDate);
    }

    public static boolean isAgreementCheckDate(String str) {
        // TextUtils.equals is null-safe, so a null argument matches when nothing has been stored
        // for this user.
        return TextUtils.equals(str, openTeamPrefs(mEid).getStringValue(Me.get().id + "setAgreementCheckDate"));
    }

    public static long getErpInfoFetchTime() {
        // Per-user fetch time. A value of 0 means no fetch is recorded.
        long erpCheckTime = openTeamPrefs(mEid).getLongValue(Me.get().id + "FetchErpInfoFromHome", 0);
        if (erpCheckTime == 0) {
            return 0;
        }
        // 超过29天视为过期
        if (System.currentTimeMillis() - erpCheckTime > (1000L * 60 * 60 * 24 * 29)) {
            // Expires after 29 days. 1000L*60*60*24*29 = 2,505,600,000 ms, which exceeds the int
            // maximum, so the long literal keeps the product from overflowing.
            return 0;
        }
        return erpCheckTime;

    }

    public static void setErpInfoFetchTime(long erpCheckTime) {
        openTeamPrefs(mEid).putLongValue(Me.get().id + "FetchErpInfoFromHome", erpCheckTime);
    }

    public static long getErpFetchTimeStamp() {
        return openTeamPrefs(mEid).getLongValue(Me.get().id + "ErpFetchTimeStamp", 0);

    }

    public static void setErpFetchTimeStamp(long timeStamp) {
        openTeamPrefs(mEid).putLongValue(Me.get().id + "ErpFetchTimeStamp", timeStamp);

    }

    public static boolean isHidePhoneUserCall() {
        String str = getString("allowHidePhoneUserCall");
        if (TextUtils.isEmpty(str)) return false;
        return "1".equals(str);

    }

    public static boolean isUserInfoMedalNewPosition() {
        return 1 == getInt("userInfoMedalNewPosition");

    }

    public static boolean isFilePreview() {
        return getIntSetting("filePreview", 0) == 1;

    }

    //当前公司是否有不接受无纸化签到的组
    public static boolean hasNoSignGroup(){
        return hasKey("isCurrentCompanyHasNoSignGroup");
    }

    public static boolean isHrSyncOver() {
        return getIntSetting("isOpenHrSyncOver", 0) == 1;

    }

    public static boolean hasCreatedDefaultReminders(){
       // The per-user key defaults to whatever getBooleanValue returns without a default.
       return openTeamPrefs(mEid).getBooleanValue(Me.get().id + "CreateDefaultReminders");
    }
    public static void setCreateDefaultReminders(boolean isCreated){
        openTeamPrefs(mEid).putBooleanValue(Me.get().id + "CreateDefaultReminders", isCreated);
    }
    public static long getLastSignInSuccessTime(){
       return openTeamPrefs(mEid).getLongValue(Me.get().id + "LastSignInSuccessTime", 0);
    }
    public static void setLastSignInSuccessTime(long fetchTime){
        openTeamPrefs(mEid).putLongValue(Me.get().id + "LastSignInSuccessTime", fetchTime);
    }
    public static long getUserSignInInterval(){
        return openTeamPrefs(mEid).getLongValue(Me.get().id + "UserSignInInterval", 0);
    }

    public static void setUserSignInInterval(long interval){
        openTeamPrefs(mEid).putLongValue(Me.get().id + "UserSignInInterval", interval);
    }

    public static String getLastSignConfigVersion(){
        return openTeamPrefs(mEid).getStringValue(Me.get().id + "LastSignConfigVersion", "");

    }

    public static void setLastSignConfigVersion(String version){
        openTeamPrefs(mEid).putStringValue(Me.get().id + "LastSignConfigVersion", version);
    }

    public static void setMenuFileMd5(String md5){
        openTeamPrefs(mEid).putStringValue(Me.get().id + "MenuFileMd5V3", md5);
    }

    public static void setLeadUserToAddPartTimeJobTip(boolean show) {
        putBoolean(Me.get().id + "showLeadUserToAddPartTimeJobTip", show);
    }

    public static void clear() {
        // Skips clearing when no company id has been set, so the file named without an eid is not
        // wiped.
        if (!TextUtils.isEmpty(mEid)) {
            // Clears every key in the current company file, including the per-user ones, and
            // writes synchronously with commit.
            openTeamPrefs(mEid).getEditor().clear().commit();
        }
    }

    public static int getSignOutSearchRadius(){
        // Per-user radius for the sign-out search.
        int signOutSearchRadius = openTeamPrefs(mEid).getIntValue(Me.get().id+"signOutSearchRadius");
        // Zero, negative and unset values all map to 500. For example, a stored -1 returns 500.
        if(signOutSearchRadius<=0) return 500;
        return signOutSearchRadius;
    }

    public static void setSignOutSearchRadius(int radius){
        openTeamPrefs(mEid).putIntValue(Me.get().id+"signOutSearchRadius",radius);
    }

    /**
     * Returns a boxed Boolean, and the default applies when the key is absent. Most of the
     * per-user "canShow" flags read through here.
     */
    public static Boolean getBooleanOrDefault(String key, boolean value) {
        return openTeamPrefs(mEid).getBooleanValue(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        openTeamPrefs(mEid).putBooleanValue(key, value);
    }

    public static void setWebViewRemoteDebug(boolean open) {
        setWebViewRemoteDebugOpen(open);
    }

    public static void setCheckInIntelligentSignTips(boolean show) {
        setShowIntelligentSignTips(show);
    }

    /**
     * The user is in a company, not in the personal space.
     */
    public static boolean isTeamAccount() {
        return !UserPrefs.isPersonalSpace();
    }
}
