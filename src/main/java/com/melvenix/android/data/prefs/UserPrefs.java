/*
 * Static accessors read and write single values in one shared KdPreferences instance, each under a
 * fixed key or under a key built by prefixing an account id, and most readers pass the value to
 * return when the key is absent. saveUser and getCurrentUser move a User through a fixed set of
 * keys, with the screen name held in SensitiveInfoStore instead of the preferences file. clear
 * resets a chosen subset of keys in one call. Several methods near the end only delegate to
 * others, so two method names can share one stored key. No field other than prefs holds state, so
 * each call reads or writes through it.
 */
package com.melvenix.android.data.prefs;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.SensitiveInfoStore;
import com.melvenix.android.domain.User;
import com.melvenix.android.util.KdPreferences;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.CurrentUser;

/**
 * Holds the per-install preferences in the "melvenix_user" file, plus the screen name and bound
 * phone/email kept in SensitiveInfoStore. Many keys start with an account id: Me.get().id,
 * Me.get().userId, Me.get().getUserId() or getWbUserId(). A getter and its setter must build the
 * same prefix, or the value is written under one key and read from another.
 */
public class UserPrefs {
    /**
     * One instance for the class, created when the class loads; every method reaches it through
     * getPrefs, so all keys below live in the same "melvenix_user" file.
     */
    private static final KdPreferences prefs = new KdPreferences("melvenix_user");

    /**
     * Writes the int under the key exactly as given, adding no account prefix; the count savers
     * below build their prefixed key before calling this, and clear uses it for
     * "referral_award_unread_count".
     */
    public static void putIntValue(String key, int value) {
        getPrefs().putInt(key, value);
    }

    /**
     * 取出当前工作空间名称
     */
    public static String getNetwork() {
        // Reads the same "network" key that saveTokenAndNetwork also fills with its networkId
        // argument, so whichever of saveNetwork or saveTokenAndNetwork ran last decides the
        // result; an absent key gives "".
        return getPrefs().getString("network", "");
    }

    /**
     * 取出当前用户公司Logo
     */
    public static String getCurrentCompanyLogo() {
        return getPrefs().getStringValue("currentCompanyLogo");
    }

    /**
     * Public, so callers outside the class can read or write keys that have no accessor here; such
     * keys share the file with every key below.
     */
    public static KdPreferences getPrefs() {
        return prefs;
    }

    /**
     * Builds a fresh User on every call from the keys saveUser writes, so changing the returned
     * object stores nothing until it is passed back to saveUser. Key and field names differ in
     * places: "user_uid" fills id, "domainName" fills userDomain and "networkType" goes through
     * setDefaultNetworkType.
     */
    public static User getCurrentUser() {
        User user = new User();
        // The screen name comes from SensitiveInfoStore, the store saveUser encodes it into, not
        // from the preferences file; an absent entry gives "".
        user.screenName = SensitiveInfoStore.getSensitiveStore().decodeString("screen_name", "");
        user.userName = getPrefs().getStringValue("user_name");
        user.companyName = getPrefs().getStringValue("companyName");
        user.userDomain = getPrefs().getStringValue("domainName");
        user.email = getPrefs().getStringValue("email");
        // "department" is also written by setDepartment, so a later setDepartment call changes
        // what this returns without any saveUser.
        user.department = getPrefs().getStringValue("department");
        user.setPublicUser(getPrefs().getBooleanValue("publicUser"));
        user.id = getPrefs().getStringValue("user_uid");
        user.profileImageUrl = getPrefs().getStringValue("profile_image_url");
        user.setDefaultNetworkType(getPrefs().getStringValue("networkType"));
        return user;
    }

    public static String getContactLoginJson() {
        return getPrefs().getString("contact_login_json", "");
    }

    public static String getParttimeJobLoginJson() {
        return getPrefs().getString("ParttimeJob_login_json", "");
    }

    /**
     * Many notification and do-not-disturb keys below are prefixed with this value; before
     * saveWbUserId runs it is "", so those keys are the bare suffixes, for example
     * "EnableReceiveMsg".
     */
    public static String getWbUserId() {
        return getPrefs().getString("wbUserId", "");
    }

    public static String getBindPhone() {
        String phoneNumberBind = SensitiveInfoStore.getSensitiveStore().decodeString("bind_phone", "");
        return phoneNumberBind;
    }

    public static String getPhones() {
        String phones = getPrefs().getString("phones", "");
        return phones;
    }

    public static String getBindEmail() {
        String emailBind = SensitiveInfoStore.getSensitiveStore().decodeString("bind_email", "");
        return emailBind;
    }

    /**
     * The prefix comes from AppConfig2 rather than an account id; setWifiSignOpen builds the same
     * key, and the default is false.
     */
    public static boolean isWifiSignOpen() {
        String mobile = AppConfig2.getKeyPrefix() + "IsOpenWifiSign";
        return getPrefs().getBoolean(mobile, false);
    }

    public static String getCurrentInputUserName() {
        String value = getPrefs().getStringValue("CurrentInputUserName");
        // Maps a null from getStringValue to "", so callers never get null here.
        return value == null ? "" : value;
    }

    public static boolean isIfReceivePushMessageChoice() {
        return getPrefs().getBoolean("IfReceivePushMessageChoice", false);
    }

    public static String getPublicAccountLastUpdateTime() {
        // The key text "PublicAccoutLastUpdateTime" is shared with savePublicAccountLastUpdateTime
        // under the same Me.get().id prefix, and both must keep it exactly as written.
        return getPrefs().getStringValue(Me.get().id + "PublicAccoutLastUpdateTime");
    }

    public static String getMCloudParamLastUpdateTime() {
        return getPrefs().getStringValue("MCloudParamLastUpdateTime");
    }

    /**
     * The external-group sync markers here and in ExitExtGroupsLastUpdateTime carry no account
     * prefix, so every account on the install shares them, unlike ExitGroupsLastUpdateTime, which
     * is keyed by Me.get().id; clear resets these two but not ExitGroupsLastUpdateTime.
     */
    public static String getExtGroupLastUpdateTime() {
        return getPrefs().getStringValue("ExtGroupLastUpdateTime");
    }

    public static long getLocalExtGroupUserChangeTs() {
        return getPrefs().getLongValue("LocalExtGroupUserChangeTs");
    }

    public static String getExitGroupsLastUpdateTime() {
        return getPrefs().getStringValue(Me.get().id + "ExitGroupsLastUpdateTime");
    }

    public static String getExitExtGroupsLastUpdateTime() {
        return getPrefs().getStringValue("ExitExtGroupsLastUpdateTime");
    }

    public static String getInterpetModeEndTime() {
        // The default "07:00" differs from the "08:00" of getInterceptEndTime; the two read
        // different keys, "InterpetModeEndTime" and "DoNotDisturbModeEnd", so a time saved through
        // one pair is not seen by the other.
        return getPrefs().getString(getWbUserId() + "InterpetModeEndTime", "07:00");
    }

    public static String getDoNotDisturbModeTimezoneOffset() {
        // Returned as stored text; "GMT+08:00" applies only while the prefixed key is absent.
        // getInterceptTimezone reads through this method.
        return getPrefs().getString(getWbUserId() + "DoNotDisturbModeTimezoneOffset", "GMT+08:00");
    }

    public static boolean isKdDeviceReliable() {
        return getPrefs().getBoolean("Kd_device_reliable", false);
    }

    public static boolean isUserInfoTopAdminClicked() {
        // Defaults to true, so an account that never called setUserInfoTopAdminClicked reads as
        // already clicked.
        return getPrefs().getBoolean(Me.get().id + "userInfoTopAdminClicked", true);
    }

    public static boolean isUserInfoTopAdminPartTimeJob() {
        return getPrefs().getBoolean(Me.get().id + "UserInfoTopAdminPartTimeJob", true);
    }

    public static String getRelationNetworkId() {
        return getPrefs().getStringValue("relationNetworkId");
    }

    public static String getRelationNetworkName() {
        return getPrefs().getStringValue("relationNetworkName");
    }

    public static boolean isChgRelation() {
        // The relation flags and their id and name carry no account prefix, so one set of values
        // covers every account on the install.
        return getPrefs().getBooleanValue("isChgRelation");
    }

    public static boolean isRelation() {
        return getPrefs().getBooleanValue("isRelation");
    }

    public static String getCurrentGroupId() {
        return getPrefs().getString("current_groupId", "");
    }

    /**
     * Unprefixed with default false; "isMobileFirstLogin" and "isMobileFirstLoginTwo" are separate
     * keys with separate setters.
     */
    public static boolean isMobileFirstLogin() {
        return getPrefs().getBoolean("isMobileFirstLogin", false);
    }

    public static boolean isMobileFirstLoginTwo() {
        return getPrefs().getBoolean("isMobileFirstLoginTwo", false);
    }

    public static boolean isRecommendPartnerClose() {
        return getPrefs().getBoolean("IsRecommendPartnerClose", false);
    }

    public static boolean isPersonalSpace() {
        return getPrefs().getBoolean("isPersonalSpace", false);
    }

    public static long getYzjDisplayNumberUpdateTime() {
        return getPrefs().getLongValue("yzjDisplayNumberUpdateTime");
    }

    public static int getRecommendExtFriendCount() {
        // Prefixed with Me.get().userId, a different field from the Me.get().id used by other
        // keys; saveRecommendExtFriendCount uses userId too, so the pair meets on one key.
        return getPrefs().getIntValue(Me.get().userId + "recommendExtFriendCount", 0);
    }

    public static int getExtFriendViewExtFriendCount() {
        return getPrefs().getIntValue(Me.get().userId + "ExtFriendViewExtFriendCount", 0);
    }

    public static long getRecommendExtFriendUpdateTime() {
        return getPrefs().getLong(Me.get().userId + "RecommendExtFriendUpdateTime", 0);
    }
    public static long getRecommendExtFriendWebUpdateTime() {
        return getPrefs().getLong(Me.get().userId + "RecommendExtFriendWebUpdateTime", 0);
    }

    /**
     * The rate and its last-update time are stored as independent longs under the Me.get().id
     * prefix, both 0 until set; this class only stores them and never compares them.
     */
    public static long getSpaceOnlyUserRequestRate() {
        return getPrefs().getLong(Me.get().id + "SpaceOnlyUserRequestRate", 0);
    }

    public static long getSpaceOnlyUserRequestLastUpdateTime() {
        return getPrefs().getLong(Me.get().id + "SpaceOnlyUserRequestLastUpdateTime", 0);
    }

    public static boolean isSpaceOnlyUser() {
        return getPrefs().getBoolean(Me.get().id + "IsSpaceOnlyUser", false);
    }

    public static boolean isXtUserExtProfilePermission() {
        // Defaults to true until setXtUserExtProfilePermission stores a value.
        return getPrefs().getBoolean("XT_UserExtProfile_Permission", true);
    }

    /**
     * Returns false without reading any preference.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    public static boolean isAddExtPersonNeedSendVerify(){
        // Defaults to true, and no setter for this key is in this class.
        return getPrefs().getBoolean("AddExtPersonNeedSendVerify", true);
    }

    public static long getSetReportLocationTime(){
        // The key is the literal "setReportLocationTime", shared with setReportLocationTime; 0
        // until written.
        return getPrefs().getLong("setReportLocationTime", 0);
    }

    public static String getExtMsgLastReadUpdateTime(){
        return getPrefs().getStringValue("ExtMsgLastReadUpdateTime");
    }

    /**
     * Fills "login_account" from CurrentUser the first time it is found empty, then clears the
     * user name in CurrentUser so the value lives only here. Example: stored "" and CurrentUser
     * name "u1" returns "u1", stores it and sets CurrentUser's name to ""; the next call finds
     * "u1" and takes the else branch. If CurrentUser's name is also "", "" is stored and this same
     * path runs on each call.
     */
    public static String getLoginAccount(){
        String strAcc = getPrefs().getString("login_account", "");
        if (strAcc.equals("")) {
            strAcc = CurrentUser.getInstance().getUserName();
            // Written before the CurrentUser name is cleared, so the value is already in
            // "login_account" by the time CurrentUser no longer holds it.
            saveLoginAccount(strAcc);
            CurrentUser.getInstance().setUserName("");
        }else {
            strAcc = getPrefs().getString("login_account", "");
        }

        return strAcc;
    }

    public static String getWifiAutoSignStartFromTime(){
        // Four "HH:mm" strings prefixed by Me.get().id, defaulting to "08:00", "10:00", "17:00"
        // and "19:00" for StartFrom, StartTo, EndFrom and EndTo; each has a save method using the
        // same prefix.
        return getPrefs().getString(Me.get().id + "WifiAutoSignStartFromTime", "08:00");

    }

    public static String getWifiAutoSignStartToTime(){
        return getPrefs().getString(Me.get().id + "WifiAutoSignStartToTime", "10:00");
    }

    public static String getWifiAutoSignEndFromTime(){
        return getPrefs().getString(Me.get().id + "WifiAutoSignEndFromTime", "17:00");
    }

    public static String getWifiAutoSignEndToTime(){
        return getPrefs().getString(Me.get().id + "WifiAutoSignEndToTime", "19:00");
    }

    public static boolean isNeedGuideSignIn(){
        // getBooleanValue takes no default argument, unlike getBoolean; isShowSignGuide reads this
        // same key.
        return getPrefs().getBooleanValue(Me.get().id + "isNeedGuideSignIn");
    }

    public static boolean isForceRefreshSignGroup(){
        return getPrefs().getBooleanValue(Me.get().id + "isForceRefreshSignGroup");
    }

    public static boolean isIgnoreNoSignGroup(){
        return getPrefs().getBooleanValue(Me.get().id + "isIgnoreNoSignGroup");
    }

    public static boolean isAutoAnswer(){
        return getPrefs().getBoolean("isAutoAnswer", true);
    }

    public static boolean isAccountBindedWechat(){
        return getPrefs().getBoolean("account_binded_wechat", false);
    }

    public static String getExtFriendUpdateTime(){
        return getPrefs().getStringValue(Me.get().id + "ExtFriendUpdateTime");
    }

    public static int getExtFriendApplyNumber(){
        return getPrefs().getIntValue("ExtFriendApplyNumber", 0);
    }

    public static boolean isEnablePhoneReceiver() {
        // Two-level fallback: the wbUserId-prefixed key wins when present, then the bare
        // "enable_phone_receiver" key, then true. With wbUserId "" both lookups hit the same bare
        // key. setEnablePhoneReceiver writes only the prefixed key.
        return getPrefs().getBoolean(getWbUserId() + "enable_phone_receiver", getPrefs().getBoolean("enable_phone_receiver", true));
    }

    /**
     * Returns false without reading any preference.
     */
    public static boolean isUnusedFlag() {
        return false;
    }

    public static boolean isEnableShowIconDesktop() {
        // Same two-level fallback as isEnablePhoneReceiver, ending in true; isShowDesktopIcon
        // reads through this.
        return getPrefs().getBoolean(getWbUserId() + "enable_showicon_desktop", getPrefs().getBoolean("enable_showicon_desktop", true));
    }

    public static boolean isEnableAutoUploadScreenshot() {
        // The key text "enable_auto_upload_scrrenshot" must stay exactly as written in both this
        // getter and its setter, and likewise the "_tip" key in its own pair, or reads and writes
        // land on different keys.
        return getPrefs().getBoolean(getWbUserId() + "enable_auto_upload_scrrenshot", false);
    }

    public static boolean isEnableShowPushDialog() {
        // Same fallback chain as isEnablePhoneReceiver, default true; isShowPushDialog reads
        // through this.
        return getPrefs().getBoolean(getWbUserId() + "enable_show_pushdialog", getPrefs().getBoolean("enable_show_pushdialog", true));
    }

    public static boolean isEnableAutoUploadScreenshotTip() {
        return getPrefs().getBoolean(getWbUserId() + "enable_auto_upload_scrrenshot_tip", true);
    }

    public static boolean isEnableReceiveMsg() {
        // Defaults to true; isReceiveNewMsg and setReceiveNewMsg delegate to this pair.
        return getPrefs().getBoolean(getWbUserId() + "EnableReceiveMsg", true);
    }

    public static boolean isNotifyVibration() {
        // With the key present the stored value is returned and the true default never applies;
        // with it absent the result is false. Example: never set gives false, and after
        // setNotifyVibration(true) it gives true.
        if (getPrefs().contains(getWbUserId() + "NotifyVibration")) {
            return getPrefs().getBoolean(getWbUserId() + "NotifyVibration", true);
        }
        return getPrefs().getBoolean(getWbUserId() + "NotifyVibration", false);
    }

    public static boolean isNotifyVoice() {
        // Same as isNotifyVibration: the stored value when the key exists, otherwise false.
        if (getPrefs().contains(getWbUserId() + "NotifyVoice")) {
            return getPrefs().getBoolean(getWbUserId() + "NotifyVoice", true);
        }
        return getPrefs().getBoolean(getWbUserId() + "NotifyVoice", false);
    }

    public static boolean hasEnableCustomCamera() {
        // Lets a caller tell "never set" apart from a stored false, which isEnableCustomCamera
        // alone cannot, since its default is also false.
        return getPrefs().contains(getWbUserId() + "EnableCustomCamera");
    }

    public static boolean isEnableCustomCamera() {
        return getPrefs().getBoolean(getWbUserId() + "EnableCustomCamera", false);
    }

    public static boolean isEnableInterpetMode() {
        return getPrefs().getBoolean(getWbUserId() + "EnableInterpetMode", false);
    }

    public static String getInterpetModeStartTime() {
        return getPrefs().getString(getWbUserId() + "InterpetModeStartTime", "22:00");
    }

    public static String getContactExtFriendUpdateTime() {
        // The prefix comes from Me.get().getUserId(), a method rather than the id or userId
        // fields; saveContactExtFriendUpdateTime builds the same key, default "".
        return getPrefs().getString(Me.get().getUserId() + "ContactExtFriendUpdateTime_New", "");
    }

    public static boolean isInitExtGroup(){
        // Defaults to true and is keyed by getUserId(), while isInitGroup is keyed by Me.get().id;
        // each setter uses its getter's prefix.
        return getPrefs().getBoolean(Me.get().getUserId() + "is_init_ext_group", true);
    }

    public static boolean isInitGroup(){
        return getPrefs().getBoolean(Me.get().id + "is_init_group", true);
    }

    public static long getUserCheckinConfigUpdateTime() {
        return getPrefs().getLong(Me.get().getUserId() + "USER_CHECKIN_CONFIG_UPDATETIME", 0);
    }

    public static boolean isUserCheckinConfigUpdateFromMsgcmd() {
        return getPrefs().getBoolean(Me.get().getUserId() + "USER_CHECKIN_CONFIG_UPDATE_FROM_MSGCMD", false);
    }

    public static String getCheckinUserCommonTeam() {
        return getPrefs().getStringValue(Me.get().getUserId() + "CHECKIN_USER_COMMON_TEAM");
    }

    public static void markDaUserShortcutRemindShown() {
        // Only ever writes true; nothing in this class reads or resets the key.
        getPrefs().putBoolean(Me.get().getUserId() + "DA_USER_SHORTCUT_REMIND_SHOW", true);
    }

    public static long getStatusLastUpdateTime() {
        return getPrefs().getLong(Me.get().id + "StatusLastUpdateTime", 0);
    }

    public static Boolean getShowPersonStatusBusyTip() {
        // Boxed from the primitive getBoolean result, so it is never null here; default true,
        // under the Me.get().id prefix.
        return getPrefs().getBoolean(Me.get().id + "ShowPersonStatusBusyTip", true);
    }

    public static Boolean getShowCompleteInfo() {
        // Prefixed with Me.get().userId, unlike the busy tip above, which uses Me.get().id;
        // setShowCompleteInfo matches this prefix.
        return getPrefs().getBoolean(Me.get().userId + "ShowCompleteInfo", true);
    }

    public static boolean isUseNewRecentContactTable() {
        return getPrefs().getBoolean(Me.get().id + "UseNewRecentContactTable", false);
    }

    public static boolean isClickCheckInRedPoint() {
        return getPrefs().getBooleanValue("key_click_check_in_red_point");
    }

    public static boolean isVoiceAssistantMute() {
        return getPrefs().getBooleanValue("key_voice_assistant_mute");
    }

    public static boolean isOpenCustomFrontCamera() {
        return getPrefs().getBooleanValue("key_open_custom_front_camera");
    }

    public static boolean isEnableIntelligentCheckIn() {
        return getPrefs().getBooleanValue("key_enable_intelligent_check_in");
    }

    public static void clearEnableIntelligentCheckIn() {
        // Removes the key rather than writing false, so the next isEnableIntelligentCheckIn gets
        // whatever getBooleanValue returns for an absent key.
        getPrefs().delete("key_enable_intelligent_check_in");
    }

    public static boolean isHideIntelligentCheckIn() {
        return getPrefs().getBooleanValue("key_hide_intelligent_check_in");
    }

    public static void clearHideIntelligentCheckIn() {
        getPrefs().delete("key_hide_intelligent_check_in");
    }

    /**
     * Writes the nine User fields through one editor and a single commit, under the same keys
     * getCurrentUser reads, so a User survives the round trip field for field apart from anything
     * not listed here.
     */
    public static void saveUser(User user) {
        getPrefs().getEditor()
                .putString("user_name", user.getUserName())
                .putString("companyName", user.getCompanyName())
                .putString("domainName", user.getUserDomain())
                .putBoolean("publicUser", user.getPublicUser())
                .putString("user_uid", user.getId())
                .putString("profile_image_url", user.profileImageUrl)
                .putString("email", user.email)
                .putString("department", user.department)
                .putString("networkType", user.getDefaultNetworkType())
                .commit();

        // Kept outside the editor commit above, in the store getCurrentUser decodes the screen
        // name from.
        SensitiveInfoStore.getSensitiveStore().encode("screen_name", user.getScreenName());
    }

    public static void saveToken(String token, String tokenSecret) {
        // Both keys go in one commit; getToken and getTokenSecret read them back, and
        // saveTokenAndNetwork writes the same two keys.
        getPrefs()
                .getEditor()
                .putString("token", token)
                .putString("tokenSecret", tokenSecret)
                .commit();
    }

    public static void saveUserIfNotNull(User user) {
        // A null user leaves every stored field unchanged instead of reaching saveUser.
        if (user == null) {
            return;
        }
        saveUser(user);
    }

    public static void setWifiSignOpen(boolean open) {
        // The same key isWifiSignOpen builds: the AppConfig2 prefix plus "IsOpenWifiSign".
        String mable = AppConfig2.getKeyPrefix() + "IsOpenWifiSign";
        getPrefs().putBoolean(mable, open);
    }

    /**
     * 记住是否设置过密码
     */
    public static void setUserIfHasSetPwd(boolean bool) {
        getPrefs().putBoolean("user_if_has_set_pwd", bool);
    }

    public static void setIfReceivePushMessageChoice(boolean ifReceivePushMessageChoise) {
        getPrefs().putBoolean("IfReceivePushMessageChoice", ifReceivePushMessageChoise);
    }

    public static void setNeedGuideSignIn(boolean needSignIn){
        getPrefs().putBoolean(Me.get().id + "isNeedGuideSignIn", needSignIn);
    }

    public static void setIgnoreNoSignGroup(boolean ignore){
        getPrefs().putBoolean(Me.get().id + "isIgnoreNoSignGroup", ignore);
    }

    public static void setForceRefreshSignGroup(boolean forceRefresh){
        getPrefs().putBoolean(Me.get().id + "isForceRefreshSignGroup", forceRefresh);
    }

    public static void setIfNeedSetAvatarAndName(boolean ifNeedSetAvatarAndName) {
        getPrefs().putBoolean("IfNeedSetAvatarAndName", ifNeedSetAvatarAndName);
    }

    public static void setAccountBindedWechat(boolean bind){
        // Written through the editor with its own commit rather than putBoolean;
        // isAccountBindedWechat reads it back with default false, and clear resets it to false.
        getPrefs()
                .getEditor()
                .putBoolean("account_binded_wechat", bind)
                .commit();
    }

    /**
     * Writes only the prefixed key; the bare "enable_phone_receiver" fallback read by
     * isEnablePhoneReceiver keeps its value.
     */
    public static void setEnablePhoneReceiver(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "enable_phone_receiver", enable);
    }

    public static void setEnableGestureStatus(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "enable_GESTURE_status", enable);
    }

    public static void setEnableAutoUploadScreenshot(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "enable_auto_upload_scrrenshot", enable);
    }

    public static void setEnableAutoUploadScreenshotTip(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "enable_auto_upload_scrrenshot_tip", enable);
    }

    public static void setEnableShowIconDesktop(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "enable_showicon_desktop", enable);
    }

    public static void setEnableShowPushDialog(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "enable_show_pushdialog", enable);
    }

    public static void setEnableReceiveMsg(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "EnableReceiveMsg", enable);
    }

    public static void setNotifyVibration(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "NotifyVibration", enable);
    }

    public static void setNotifyVoice(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "NotifyVoice", enable);
    }

    public static void setEnableCustomCamera(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "EnableCustomCamera", enable);
    }

    public static void setEnableInterpetMode(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "EnableInterpetMode", enable);
    }

    public static void setKdDeviceReliable(boolean enable) {
        getPrefs().putBoolean("Kd_device_reliable", enable);
    }

    public static void setUserInfoTopAdminClicked(boolean clicked) {
        getPrefs().putBoolean(Me.get().id + "userInfoTopAdminClicked", clicked);
    }
    public static void setUserInfoTopAdminPartTimeJob(boolean clicked) {
        getPrefs().putBoolean(Me.get().id + "UserInfoTopAdminPartTimeJob", clicked);
    }

    /**
     * Resets a fixed list of keys; any key not named here, such as wbUserId and the
     * wbUserId-prefixed switches, keeps its value. The public-account time is cleared under the
     * current Me.get().id, so the right key is reset only while Me still holds that account.
     */
    public static void clear() {
        // A new User overwrites all nine saveUser keys and the screen name with whatever a fresh
        // User holds, so getCurrentUser afterwards reflects that blank object.
        saveUser(new User());
        saveToken("", "");

        setUserAccount("");
        saveNetwork("");
        // Also writes "" to networkId and, a second time, to network.
        saveTokenAndNetwork("", "", "");
        setDepartment("");

        setUserIfHasSetPwd(false);

        // Written as null rather than "", and only under the current Me.get().id prefix.
        savePublicAccountLastUpdateTime(null);

        saveContactLoginJson(null);
        saveParttimeJobLoginJson(null);

        // Set to true, not false, on clear.
        setIfNeedSetAvatarAndName(true);
        setAccountBindedWechat(false);

        saveLoginAccount("");
        saveFieldLoginAccount("");

        saveExtGroupLastUpdateTime("");
        saveExtMsgLastReadUpdateTime("");
        setLocalExtGroupUserChangeTs(0);
        saveExitExtGroupsLastUpdateTime("");

        saveExtFriendApplyNumber(0);
        setRecommendPartnerClose(false);
        // The only write of this key in this class, through the unprefixed putIntValue.
        putIntValue("referral_award_unread_count", 0);
    }

    public static void setLocalExtGroupUserChangeTs(long ts) {
        getPrefs().putLong("LocalExtGroupUserChangeTs", ts);
    }

    public static void setLastUploadContactTimeNew(long lastUploadContactTime) {
        getPrefs().putLong(Me.get().getUserId() + "_LastUploadContactTime_New", lastUploadContactTime);
    }

    public static void setYzjDisplayNumberUpdateTime(long updateTime) {
        getPrefs().putLong("yzjDisplayNumberUpdateTime", updateTime);
    }

    public static void setRecommendExtFriendUpdateTime(long updateTime) {
        // Paired with getRecommendExtFriendUpdateTime under the Me.get().userId prefix; the getter
        // defaults to 0.
        getPrefs().putLong(Me.get().userId + "RecommendExtFriendUpdateTime", updateTime);
    }
    public static void setRecommendExtFriendWebUpdateTime(long updateTime) {
        getPrefs().putLong(Me.get().userId + "RecommendExtFriendWebUpdateTime", updateTime);
    }

    public static void setSpaceOnlyUserRequestRate(long rate) {
        getPrefs().putLong(Me.get().id + "SpaceOnlyUserRequestRate", rate);
    }

    public static void setSpaceOnlyUserRequestLastUpdateTime(long updateTime) {
        getPrefs().putLong(Me.get().id + "SpaceOnlyUserRequestLastUpdateTime", updateTime);
    }

    public static void setReportLocationTime(long reportLocationTime){
        getPrefs().putLong("setReportLocationTime", reportLocationTime);
    }

    public static void setUserCheckinConfigUpdateTime(long time) {
        getPrefs().putLong(Me.get().getUserId() + "USER_CHECKIN_CONFIG_UPDATETIME", time);
    }

    public static void setStatusLastUpdateTime(long time){
        getPrefs().putLong(Me.get().id + "StatusLastUpdateTime", time);
    }

    public static void setRelation(boolean relatnion) {
        getPrefs().putBoolean("isRelation", relatnion);
    }

    public static void setChgRelation(boolean chg) {
        getPrefs().putBoolean("isChgRelation", chg);
    }

    public static void setMobileFirstLogin(boolean ifMobile) {
        getPrefs().putBoolean("isMobileFirstLogin", ifMobile);
    }

    public static void setMobileFirstLoginTwo(boolean ifMobile) {
        getPrefs().putBoolean("isMobileFirstLoginTwo", ifMobile);
    }

    public static void setRecommendPartnerClose(boolean ifRecomend) {
        getPrefs().putBoolean("IsRecommendPartnerClose", ifRecomend);
    }

    public static void setPersonalSpace(boolean ifPersonal) {
        getPrefs().putBoolean("isPersonalSpace", ifPersonal);
    }

    public static void setSpaceOnlyUser(boolean isSpaceOnlyUser){
        getPrefs().putBoolean(Me.get().id + "IsSpaceOnlyUser", isSpaceOnlyUser);
    }

    public static void setXtUserExtProfilePermission(boolean xtUserExtProfilePermission){
        getPrefs().putBoolean("XT_UserExtProfile_Permission", xtUserExtProfilePermission);
    }

    /**
     * 设置免费自由通话功能提示框显示过
     */
    public static void setContactExtPersonFreeCallTip(boolean display) {
        getPrefs().putBoolean(Me.get().getUserId() + "ContactExtPersonFreeCallTip", display);
    }

    public static void setInitExtGroup(boolean initExtGroup){
        // Must keep getUserId() as its prefix to match isInitExtGroup; switching to Me.get().id
        // would write a key the getter never reads.
        getPrefs().putBoolean( Me.get().getUserId() + "is_init_ext_group", initExtGroup);
    }

    public static void setInitGroup(boolean initGroup){
        getPrefs().putBoolean(Me.get().id + "is_init_group", initGroup);
    }

    public static void setUserCheckinConfigUpdateFromMsgcmd(boolean show) {
        getPrefs().putBoolean(Me.get().getUserId() + "USER_CHECKIN_CONFIG_UPDATE_FROM_MSGCMD", show);
    }

    public static void setShowPersonStatusBusyTip(boolean b) {
        getPrefs().putBoolean(Me.get().id + "ShowPersonStatusBusyTip", b);
    }

    public static void setShowCompleteInfo(boolean b) {
        getPrefs().putBoolean(Me.get().userId + "ShowCompleteInfo", b);
    }

    public static void setUseNewRecentContactTable(boolean b) {
        getPrefs().putBoolean(Me.get().id + "UseNewRecentContactTable", b);
    }

    public static void setClickCheckInRedPoint(boolean isClicked) {
        getPrefs().putBoolean("key_click_check_in_red_point", isClicked);
    }

    public static void setVoiceAssistantMute(boolean isMuted) {
        getPrefs().putBoolean("key_voice_assistant_mute", isMuted);
    }

    public static void setOpenCustomFrontCamera(boolean isOpenCustomFrontCamera) {
        getPrefs().putBoolean("key_open_custom_front_camera", isOpenCustomFrontCamera);
    }

    public static void saveNetwork(String network) {
        // saveTokenAndNetwork also writes this key; whichever runs later wins.
        getPrefs().getEditor().putString("network", network).commit();
    }

    public static void savePhones(String bindPhones) {
        getPrefs().getEditor().putString("phones", bindPhones).commit();
    }

    public static void saveWbUserId(String userId) {
        // Changing this value moves every getWbUserId-prefixed key at once: settings saved under
        // the previous id stay in the file but are no longer read.
        getPrefs().getEditor().putString("wbUserId", userId).commit();
    }

    public static void saveContactLoginJson(String userId) {
        getPrefs().getEditor().putString("contact_login_json", userId).commit();
    }

    public static void saveParttimeJobLoginJson(String userId) {
        getPrefs().getEditor().putString("ParttimeJob_login_json", userId).commit();
    }

    public static void saveCurrentInputUserName(String value) {
        // Written through putString rather than the editor; getCurrentInputUserName maps a null
        // read to "".
        getPrefs().putString("CurrentInputUserName", value);
    }

    public static String getNetworkId() {
        return getPrefs().getStringValue("networkId");
    }

    public static String getToken() {
        return getPrefs().getStringValue("token");
    }

    public static String getTokenSecret() {
        return getPrefs().getStringValue("tokenSecret");
    }

    public static void savePublicAccountLastUpdateTime(String updateTime) {
        // clear passes null here.
        getPrefs().putString(Me.get().id + "PublicAccoutLastUpdateTime", updateTime);
    }

    public static void saveMCloudParamLastUpdateTime(String updateTime) {
        getPrefs().putString("MCloudParamLastUpdateTime", updateTime);
    }

    public static void saveExtGroupLastUpdateTime(String updateTime) {
        // No account prefix, unlike the exit-groups variant keyed by Me.get().id.
        getPrefs().putString( "ExtGroupLastUpdateTime", updateTime);
    }

    public static void saveExitGroupsLastUpdateTime(String updateTime) {
        getPrefs().putString(Me.get().id + "ExitGroupsLastUpdateTime", updateTime);
    }

    public static void saveExitExtGroupsLastUpdateTime(String updateTime) {
        getPrefs().putString("ExitExtGroupsLastUpdateTime", updateTime);
    }

    /** Time of the last "messageRead" push that was synced (inner groups). */
    public static String getMessageReadLastUpdateTime() {
        // Unprefixed, so every account shares it; clear does not reset it.
        return getPrefs().getStringValue("MessageReadLastUpdateTime");
    }

    public static void saveMessageReadLastUpdateTime(String updateTime) {
        getPrefs().putString("MessageReadLastUpdateTime", updateTime);
    }

    public static void saveExtMsgLastReadUpdateTime(String updateTime){
        getPrefs().putString("ExtMsgLastReadUpdateTime", updateTime);
    }

    public static void saveLoginAccount(String updateTime){
        // Stores the value getLoginAccount returns; clear passes "", so the next getLoginAccount
        // call pulls from CurrentUser again.
        getPrefs().putString("login_account", updateTime);
    }

    public static void saveFieldLoginAccount(String phoneNum){
        getPrefs().putString("FieldLoginAccount", phoneNum);
    }

    public static void saveWifiAutoSignStartFromTime(String updateTime){
        getPrefs().putString(Me.get().id + "WifiAutoSignStartFromTime", updateTime);
    }

    public static void saveWifiAutoSignStartToTime(String updateTime){
        getPrefs().putString(Me.get().id + "WifiAutoSignStartToTime", updateTime);
    }

    public static void saveWifiAutoSignEndFromTime(String updateTime){
        getPrefs().putString(Me.get().id + "WifiAutoSignEndFromTime", updateTime);
    }

    public static void saveWifiAutoSignEndToTime(String updateTime){
        getPrefs().putString(Me.get().id + "WifiAutoSignEndToTime", updateTime);
    }

    public static void saveExtFriendUpdateTime(String updateTime){
        getPrefs().putString(Me.get().id + "ExtFriendUpdateTime", updateTime);
    }

    public static void saveInterpetModeStartTime(String time) {
        // getInterpetModeStartTime defaults this to "22:00"; the key differs from
        // "DoNotDisturbModeStart", which setInterceptStartTime writes.
        getPrefs().putString(getWbUserId() + "InterpetModeStartTime", time);
    }

    public static void saveInterpetModeEndTime(String time) {
        getPrefs().putString(getWbUserId() + "InterpetModeEndTime", time);
    }

    // ---- folding of the conversation list ----

    /** Do-not-disturb groups are folded into one entry of the conversation list (default on). */
    public static boolean isFoldDoNotDisturbGroupsEnabled() {
        // Defaults to true, while the external-groups fold defaults to false; both are
        // wbUserId-prefixed.
        return getPrefs().getBoolean(getWbUserId() + "fold_do_not_disturb_groups", true);
    }

    public static void setFoldDoNotDisturbGroupsEnabled(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "fold_do_not_disturb_groups", enable);
    }

    /** External groups are folded into one entry of the conversation list (default off). */
    public static boolean isFoldExternalGroupsEnabled() {
        return getPrefs().getBoolean(getWbUserId() + "fold_external_groups", false);
    }

    public static void setFoldExternalGroupsEnabled(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "fold_external_groups", enable);
    }

    // ---- do-not-disturb ("intercept") period and the notification switches, by the names the
    // notification settings screen uses ----

    public static boolean isInterceptMode() {
        // Reads "DoNotDisturbMode", a separate key from "EnableInterpetMode", so the two switches
        // are stored independently.
        return getPrefs().getBoolean(getWbUserId() + "DoNotDisturbMode", false);
    }

    public static void setInterceptMode(boolean enable) {
        getPrefs().putBoolean(getWbUserId() + "DoNotDisturbMode", enable);
    }

    /** Start of the quiet period, "HH:mm" (default 22:00). */
    public static String getInterceptStartTime() {
        return getPrefs().getString(getWbUserId() + "DoNotDisturbModeStart", "22:00");
    }

    public static void setInterceptStartTime(String time) {
        getPrefs().putString(getWbUserId() + "DoNotDisturbModeStart", time);
    }

    /** End of the quiet period, "HH:mm" (default 08:00). */
    public static String getInterceptEndTime() {
        return getPrefs().getString(getWbUserId() + "DoNotDisturbModeEnd", "08:00");
    }

    public static void setInterceptEndTime(String time) {
        getPrefs().putString(getWbUserId() + "DoNotDisturbModeEnd", time);
    }

    public static String getInterceptTimezone() {
        // Delegates so the intercept timezone and DoNotDisturbModeTimezoneOffset name one key; a
        // value set through either is seen by both.
        return getDoNotDisturbModeTimezoneOffset();
    }

    public static void setInterceptTimezone(String timezoneOffset) {
        saveDoNotDisturbModeTimezoneOffset(timezoneOffset);
    }

    public static boolean isReceiveNewMsg() {
        // Shares the "EnableReceiveMsg" key with isEnableReceiveMsg; the desktop-icon and
        // push-dialog pairs below delegate the same way.
        return isEnableReceiveMsg();
    }

    public static void setReceiveNewMsg(boolean enable) {
        setEnableReceiveMsg(enable);
    }

    public static boolean isShowDesktopIcon() {
        return isEnableShowIconDesktop();
    }

    public static void setShowDesktopIcon(boolean enable) {
        setEnableShowIconDesktop(enable);
    }

    public static boolean isShowPushDialog() {
        return isEnableShowPushDialog();
    }

    public static void setShowPushDialog(boolean enable) {
        setEnableShowPushDialog(enable);
    }

    /** Developer switch: check-in skips its "configuration outdated" check. */
    public static boolean isIgnoreConfigCheck() {
        // Unprefixed, so one value covers every account on the install; default false.
        return getPrefs().getBoolean("ignore_config_check", false);
    }

    public static void setIgnoreConfigCheck(boolean ignore) {
        getPrefs().putBoolean("ignore_config_check", ignore);
    }

    public static void saveDoNotDisturbModeTimezoneOffset(String timezoneOffset) {
        // Same wbUserId prefix as getDoNotDisturbModeTimezoneOffset; the text is stored as given,
        // with no check of its format.
        getPrefs().putString(getWbUserId() + "DoNotDisturbModeTimezoneOffset", timezoneOffset);
    }

    public static void saveRelationNetworkId(String value) {
        getPrefs().putString("relationNetworkId", value);
    }

    public static void saveRelationNetworkName(String value) {
        getPrefs().putString("relationNetworkName", value);
    }

    public static void saveCurrentGroupId(String value) {
        getPrefs().putString("current_groupId", value);
    }

    public static void saveContactExtFriendUpdateTime(String updateTime) {
        getPrefs().putString(Me.get().getUserId() + "ContactExtFriendUpdateTime_New", updateTime);
    }

    public static void saveCheckinUserCommonTeam(String time) {
        getPrefs().putString(Me.get().getUserId() + "CHECKIN_USER_COMMON_TEAM", time);
    }

    public static void saveExtFriendApplyNumber(int applyNum){
        // Unprefixed key shared by all accounts; clear resets it to 0.
        putIntValue("ExtFriendApplyNumber", applyNum);
    }

    public static void saveRecommendExtFriendCount(int count){
        // Me.get().userId prefix, matching getRecommendExtFriendCount.
        putIntValue(Me.get().userId + "recommendExtFriendCount", count);
    }
    public static void saveExtFriendViewExtFriendCount(int count){
        putIntValue(Me.get().userId + "ExtFriendViewExtFriendCount", count);
    }

    public static void saveTokenAndNetwork(String token, String tokenSecret, String networkId) {
        // One commit writes four keys; networkId goes under both "networkId" and "network", so
        // getNetwork and getNetworkId return the same text until saveNetwork changes "network".
        // Example: saveTokenAndNetwork("t", "s", "n1") makes getToken "t", getTokenSecret "s" and
        // both network getters "n1".
        getPrefs().getEditor()
                .putString("token", token)
                .putString("tokenSecret", tokenSecret)
                .putString("networkId", networkId)
                .putString("network", networkId)
                .commit();
    }

    /**
     * 设置用户部门
     */
    public static void setDepartment(String department) {
        // The same "department" key that saveUser writes and getCurrentUser reads.
        getPrefs().putString("department", department);
    }

    /**
     * 设置用户岗位
     */
    public static void setJobTitle(String jobTitle) {
        // getCurrentUser does not read "job_title".
        getPrefs().putString("job_title", jobTitle);
    }

    @Deprecated
    public static void setUserAccount(String userAccount) {
        // Still called by clear with "".
        getPrefs().putString("user_account", userAccount);
    }

    @Deprecated
    public static String getUserAccount() {
        return getPrefs().getStringValue("user_account");
    }

    public static User getUser() {
        // Returns what getCurrentUser builds, a new User read from storage on each call.
        return getCurrentUser();
    }

    /**
     * Whether the logged-in user administers the current company.
     */
    public static boolean isAdmin() {
        // Reads Me directly, with nothing stored here; only the value 1 counts as admin.
        return Me.get().isAdmin == 1;
    }

    public static boolean isExtFriendRecommendEnabled() {
        // Negates the stored "IsRecommendPartnerClose" flag, so setRecommendPartnerClose(true)
        // turns recommendations off and clear turns them back on.
        return !isRecommendPartnerClose();
    }

    /**
     * The contact guide goes away together with the recommendations it leads to.
     */
    public static boolean isContactGuideDismissed() {
        // Reads the flag isExtFriendRecommendEnabled negates, without negating it, so closing
        // recommendations also reports the guide as dismissed.
        return isRecommendPartnerClose();
    }

    public static boolean isShowSignGuide() {
        // Shares the id-prefixed "isNeedGuideSignIn" key with isNeedGuideSignIn and
        // setNeedGuideSignIn.
        return isNeedGuideSignIn();
    }

    public static void setShowSignGuide(boolean show) {
        setNeedGuideSignIn(show);
    }
}
