/*
 * Holds the signed-in session in static fields shared across the process. These cover the current
 * user, the live token pair and user domain, and a pending token trio that a login fills before
 * commitPendingToken makes it live. They also cover the network flag and flags read by the screen
 * lock and login screens. init fills the user and domain from UserPrefs and probes connectivity;
 * reset empties the live session. Several getters return the same field under different names, so
 * a change to userDomain shows through all of them.
 */
package com.melvenix.android.config;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.dornemex.eas.eclite.model.Me;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;

public class AppConfig2 {

    public static boolean isPersonalMode = false;

    //连续输入密码失败次数
    public static int failedAttempts = 0;

    // 当前用户身份信息
    private static User currentUser;
    /**
     * Live credentials: they start empty, take the pending values in commitPendingToken or are set
     * directly, and return to empty in reset.
     */
    private static String token = "";
    private static String tokenSecret = "";
    private static String userDomain = "";

    private static long lastActiveTime;

    public static String getUserDomain() {
        return userDomain;
    }

    //临时保存token和用户域信息
    private static String pendingToken = "";
    private static String pendingTokenSecret = "";
    private static String pendingUserDomain = "";

    public static boolean hasPendingSession = false;

    public static boolean isSessionLocked = false;
    /**
     * Assumed reachable until init or setNetworkAvailable records the real state.
     */
    private static boolean networkAvailable = true;

    public static boolean isMigrating = false;

    public static boolean hasTokenCredentials() {
        // Reads the persisted credentials in UserPrefs, not the in-memory token fields. It returns
        // true only when logged in and both values are non-empty, so a blank secret alone yields
        // false.
        if (AppPrefs.isLogin()) {
            String xtToken = UserPrefs.getToken();
            String xtTokenSecret = UserPrefs.getTokenSecret();

            if (!TextUtils.isEmpty(xtToken)
                    && !TextUtils.isEmpty(xtTokenSecret)) {
                return true;
            }
        }
        return false;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User currentUser) {
        AppConfig2.currentUser = currentUser;
    }

    public static long getLastActiveTime() {
        return lastActiveTime;
    }

    public static void setLastActiveTime(long lastActiveTime) {
        AppConfig2.lastActiveTime = lastActiveTime;
    }

    public static String getPendingToken() {
        return pendingToken;
    }

    /**
     * 将临时token提交为当前token
     */
    public static void commitPendingToken() {
        // Copies the pending values without clearing them, so committing twice gives the same
        // result.
        token = pendingToken;
        tokenSecret = pendingTokenSecret;

        // The domain is assigned first because the saved value comes from getUserDomain(); saving
        // before this line would persist the previous domain.
        userDomain = pendingUserDomain;
        UserPrefs.saveNetwork(getUserDomain());
    }

    public static void setPendingToken(String pendingToken) {
        AppConfig2.pendingToken = pendingToken;
    }

    public static String getPendingTokenSecret() {
        return pendingTokenSecret;
    }

    public static void setPendingTokenSecret(String pendingTokenSecret) {
        AppConfig2.pendingTokenSecret = pendingTokenSecret;
    }

    public static String getPendingUserDomain() {
        return pendingUserDomain;
    }

    public static void setPendingUserDomain(String pendingUserDomain) {
        AppConfig2.pendingUserDomain = pendingUserDomain;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        AppConfig2.token = token;
    }

    public static String getTokenSecret() {
        return tokenSecret;
    }

    public static void setTokenSecret(String tokenSecret) {
        AppConfig2.tokenSecret = tokenSecret;
    }

    public static void init() {
        String domain = "";
        // The domain comes from the saved network when it is not blank, otherwise from the stored
        // user, otherwise it stays empty. For example, a blank saved network and a user with
        // domain "n1" give "n1".
        currentUser = UserPrefs.getCurrentUser();
        if (!StringUtils2.isBlank(UserPrefs.getNetwork())) {
            domain = UserPrefs.getNetwork();
        } else if (currentUser != null) {
            domain = currentUser.getUserDomain();
        }
        userDomain = domain;
        setNetworkAvailable(ResourceUtils.isNetworkConnected(ResourceUtils
                .getContext()));
        // Each init starts the activity clock at zero.
        setLastActiveTime(0);
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    /**
     * The pending token values, networkAvailable, lastActiveTime and the screen lock fields all
     * survive a reset.
     */
    public static void reset() {
        AppConfig2.currentUser = null;
        AppConfig2.userDomain = "";
        AppConfig2.token = "";
        AppConfig2.tokenSecret = "";
        hasPendingSession = false;
        isSessionLocked = false;
        failedAttempts = 0;
    }

    public static void setNetworkAvailable(boolean networkAvailable) {
        AppConfig2.networkAvailable = networkAvailable;
    }

    public static long screenLockTimestamp = 0;
    /**
     * ActivityLifecycleListener overwrites this whenever a MelveNixFragmentActivity stops.
     */
    public static int screenLockTimeout = 300001;
    /**
     * Set to true by ActivityLifecycleListener when it opens the gesture lock screen; reset does
     * not clear it.
     */
    public static boolean gestureUnlockRequired = false;
    public static boolean isFirstLaunch = false;

    /**
     * Cached count of synced colleagues (PersonCacheHelper); 0 means not counted yet.
     */
    public static int syncedCount = 0;
    /**
     * Login flow state shared by the registration and company-creation screens.
     */
    public static boolean isFromCreate = false;
    public static boolean loginAfterCreate = false;
    public static boolean loginStarted = false;
    public static int loginStep = 0;

    /**
     * The current network (company) id, which the server calls the user domain.
     */
    public static String getNetwork() {
        return userDomain;
    }

    public static String getNetworkId() {
        return userDomain;
    }

    public static String getNetworkName() {
        return userDomain;
    }

    public static String getCurrentNetworkId() {
        return userDomain;
    }

    public static String getEid() {
        return Me.get().open_eid;
    }

    /**
     * Prefix of preference keys that belong to the current network.
     */
    public static String getKeyPrefix() {
        // For example, domain "n1" gives "n1_". Before any domain is known the prefix is just the
        // underscore.
        return userDomain + "_";
    }

    public static void setUser(User user) {
        updateUser(user);
    }

    /**
     * Makes the user current; a user with a domain also makes that network current.
     */
    public static void updateUser(User user) {
        currentUser = user;
        // A null user clears currentUser but keeps the previous domain, and so does a user whose
        // domain is empty.
        if (user != null && !TextUtils.isEmpty(user.getUserDomain())) {
            userDomain = user.getUserDomain();
        }
    }

    public static void refresh() {
        // Re-reads the user and domain from preferences, probes the network again and zeroes
        // lastActiveTime.
        init();
    }

    public static boolean isLogin() {
        return AppPrefs.isLogin();
    }

    public static boolean isWifiConnected() {
        return ResourceUtils.NetworkUtils.isWifiConnected();
    }

    /**
     * Lists load their next page only while the network is reachable.
     */
    public static boolean isLoadMoreEnabled() {
        return networkAvailable;
    }

    public static boolean isScrollLoadEnabled() {
        // Same flag as isLoadMoreEnabled, so all three paging checks always agree.
        return networkAvailable;
    }

    public static boolean isPagingEnabled() {
        return networkAvailable;
    }

    /**
     * The credentials of a login that waits for phone verification: token, token secret and the
     * network id it was given for.
     */
    public static String getAppId() {
        return pendingToken;
    }

    public static String getOrgId() {
        return pendingTokenSecret;
    }

    public static String getScene() {
        return pendingUserDomain;
    }
}
