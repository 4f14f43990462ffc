/*
 * Wipes per-user state on logout or on a cache reset: login preferences, cookies, push
 * registration, local stores and account markers. It also holds two small helpers, one for the
 * network type and one for parsing URL query strings. clearAll builds on clearCache, which builds
 * on clean. clearAll needs init to have stored an application context and falls back to clean
 * alone without one. logout clears state on the calling thread and then enqueues a LogoutRequest.
 * logoutWithRequest sends the request first and runs logoutInBackground from either callback, so
 * local data is cleared whether the server call succeeds or fails.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.SensitiveInfoStore;
import com.melvenix.android.ui.push.PushRegistrar;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.LoadingHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.dispatch.MessageDispatcher;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.LogoutRequest;
import com.galvonex.room.base.RoomManager;
import com.galvonex.erp.model.ErpInfoManager;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.melvenix.android.ui.homemain.menu.source.MenuRepository;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CacheCleaner {

    /**
     * Blanks the open token and two open-login keys in the account-wide store, then removes the
     * current user's key returned by getCust3gNoKey.
     */
    public static void clearOpenLoginState() {
        EmpAccountManager.getInstance().setOpenToken("");
        EmpAccountManager.getInstance().putString("open_eid", "");
        EmpAccountManager.getInstance().putString("xt_openId", "");
        String key = CurrentUser.getInstance().getCust3gNoKey();
        CurrentUser.getInstance().removeKey(key);
    }

    /**
     * Deletes every app-center entry and empties the app list update time; only clearLoginPrefs
     * calls it, and only when a current open id exists.
     */
    private static void clearAppCenterData() {
        AppCenterServiceFacade.appDaoDeleteAll();
        CurrentUser.getInstance().setNewAppLastUpdateTime("");
    }

    /**
     * Only empties the new-app update time, so the stored app list time no longer holds a value.
     */
    public static void clearUserCache() {
        CurrentUser.getInstance().setNewAppLastUpdateTime("");
    }

    /**
     * Null until init runs; clearAll checks it before use.
     */
    private static Context appContext;

    /**
     * Keeps the application context that clearAll works with.
     */
    public static void init(Context context) {
        // Taking the application context means a passed Activity is not held in this static field.
        appContext = context.getApplicationContext();
    }

    /**
     * Forgets the cached per-user values (app list time, T9 and person-info markers).
     */
    public static void clean() {
        clearUserCache();
        resetCacheValues();
    }

    /**
     * clean, plus the web cookies and the stored login of the current user.
     */
    public static void clearCache(Context context) {
        clean();
        clearCookies(context);
        clearLoginPrefs(context);
    }

    /**
     * clearCache with the context given to init; without one only clean runs.
     */
    public static void clearAll() {
        if (appContext != null) {
            clearCache(appContext);
        } else {
            clean();
        }
    }

    /**
     * Sets the T9 data version to 0 and the two person-info update markers to 0 and empty.
     */
    public static void resetCacheValues() {
        Cache.setT9DataVersion(0);
        Cache.saveLastUpdatePersonInfoTime(0L);
        Cache.saveLastUpdatePersonInfoUpdateTime("");
    }

    /**
     * 获取当前网络类型
     *
     * @param context
     * @return fail：没有网络 wifi：wifi网络 edge：移动网络 unknow：其他
     */
    public static String getNetworkType(Context context) {
        // Only the active network is checked; when there is none, "fail" is returned.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            return "fail";
        }

        info.getExtraInfo();

        int nType = info.getType();
        String netType = "unknow";
        // Mobile counts as "edge" only when the lower-cased extra info (the APN name) is one of
        // four fixed names. For example, "CMNET" gives "edge", while any other name or a null
        // extra info keeps "unknow".
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            if (info.getExtraInfo() != null && (info.getExtraInfo().toLowerCase().equals("cmnet") || info.getExtraInfo().toLowerCase().equals("cmwap")
                    || info.getExtraInfo().toLowerCase().equals("3gnet") || info.getExtraInfo().toLowerCase().equals("wwan")))

            {
                netType = "edge";
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            // Any network type other than mobile or Wi-Fi, such as Ethernet, keeps "unknow".
            netType = "wifi";
        }
        return netType;
    }

    /**
     * Runs the whole clean-up on the calling thread in a fixed order, then enqueues a
     * LogoutRequest with no callback, so the server's answer is not acted on.
     */
    public static void logout(Context context) {
        GlobalState.lastSelectedEnabled = false;

        MessageDispatcher.init();
        MessageDispatcher.destroy();
        clearCookies(context);
        PushRegistrar.unregisterPush(context);
        PushRegistrar.clearNotifications(context);

        EmpAccount empaccount = EmpAccount.getInstance();
        UserPrefs.getCurrentInputUserName();
        CurrentUser.getInstance().clearUserData(empaccount.getCust3gNo());
        CurrentUser.getInstance().putPrefixedLong(empaccount.getCust3gNo(), "last_subscribe_public_time", 0L);
        CurrentUser.getInstance().setNewAppLastUpdateTime("");

        EmpAccountManager.getInstance().setLatestCust3gNo("");
        EmpAccountManager.getInstance().putString("switch_company_list", "");
        EmpAccountManager.getInstance().putString("switch_company_list_uncount", "");
        EmpAccountManager.getInstance().setOpenToken("");

        // 清除本地数据
        StoreManager.reset();
        // Unlike logoutInBackground, this path does not call RoomManager.reset.
        SwitchableDatabase.reset();

        clearLoginPrefs(context);
        clearOpenLoginState();
        UserPrefs.saveCurrentInputUserName("");
        //删除外部联系人更新时间
        UserPrefs.saveExtFriendUpdateTime("");
        UserPrefs.saveContactExtFriendUpdateTime("");

        // Blanked near the end because clearUserData and putPrefixedLong above key their writes by
        // this number; moving it earlier would make them use an empty id.
        empaccount.setCust3gNo("");

        AppPrefs.setSchemeTokenSecret(null);

        LoadingHelper.clearCacheAsync();

        //重置关联应用选择状态
        UserPrefs.setChgRelation(false);
        UserPrefs.setRelation(false);

        // Sent only after the local state is gone, with a null callback.
        NetworkManager.getInstance().enqueue(new LogoutRequest(null));
    }

    /**
     * Asks the server to log out first; both onSuccess and onFail call logoutInBackground, so a
     * network error still clears local data, only later.
     */
    public static void logoutWithRequest(final Context context) {
        NetworkManager.getInstance().enqueue(new LogoutRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void aVoid) {
                logoutInBackground(context);
            }

            @Override
            protected void onFail(NetworkException networkException) {
                logoutInBackground(context);
            }
        }));
    }

    /**
     * Queues the clean-up on the IM clean-data executor and returns at once; the relation flags at
     * the end are reset on the caller's thread, possibly before the queued work runs.
     */
    public static void logoutInBackground(final Context context) {
        IMExecutors.getCleanDataExecutor().submit(new Runnable() {

            @Override
            public void run() {
                GlobalState.lastSelectedEnabled = false;

                MessageDispatcher.init();
                MessageDispatcher.destroy();
                clearCookies(context);
                PushRegistrar.unregisterPush(context);
                PushRegistrar.clearNotifications(context);

                EmpAccount empaccount = EmpAccount.getInstance();
                String currentUserName = UserPrefs.getCurrentInputUserName();
                // When AppPrefs.isOnlineEnv is true for the input user name, user data, login
                // prefs, open-login state and the saved user name are kept; the other resets still
                // run.
                if (!AppPrefs.isOnlineEnv(currentUserName)) {
                    CurrentUser.getInstance().clearUserData(empaccount.getCust3gNo());
                }

                CurrentUser.getInstance().putPrefixedLong(empaccount.getCust3gNo(), "last_subscribe_public_time", 0L);
                CurrentUser.getInstance().setNewAppLastUpdateTime("");

                EmpAccountManager.getInstance().setLatestCust3gNo("");
                EmpAccountManager.getInstance().putString("switch_company_list", "");
                EmpAccountManager.getInstance().putString("switch_company_list_uncount", "");

                // 清除本地数据
                StoreManager.reset();
                SwitchableDatabase.reset();
                // This path also resets RoomManager, which logout does not.
                RoomManager.reset();
                if (!AppPrefs.isOnlineEnv(currentUserName)) {
                    clearLoginPrefs(context);
                    clearOpenLoginState();
                    UserPrefs.saveCurrentInputUserName("");
                }
                //删除外部联系人更新时间
                UserPrefs.saveExtFriendUpdateTime("");
                UserPrefs.saveContactExtFriendUpdateTime("");

                // The open token and cust3gNo are blanked only after every step above that reads
                // the account number.
                EmpAccountManager.getInstance().setOpenToken("");
                empaccount.setCust3gNo("");

                AppPrefs.setSchemeTokenSecret(null);
                // Calls clearCacheFiles inside the executor task, whereas logout calls
                // clearCacheAsync.
                LoadingHelper.clearCacheFiles();

                //重置erp模块配置拉取时间
                ErpInfoManager.clearSyncTime();
                MenuRepository.getInstance().clear();
                SensitiveInfoStore.clearSensitiveInfo();
            }
        });

        //重置关联应用选择状态
        UserPrefs.setChgRelation(false);
        UserPrefs.setRelation(false);
    }

    /**
     * 退出清空本地数据
     *
     * @param context
     */
    public static void clearLoginPrefs(Context context) {
        // Copies the current open id into GlobalState.lastSelectedName; a blank id skips all the
        // clean-up below, including the reset of Login_Personid_list.
        GlobalState.lastSelectedName = Me.get().openId;

        //清除login_personid_list
        if (!StringUtils2.isBlank(GlobalState.lastSelectedName)) {
            clearAppCenterData();
            TeamPrefs.clear();
            // Recursively deletes the whole directory returned by CommonConstants.getUserDir.
            CommonUtil.deleteFileRecursive(new File(CommonConstants.getUserDir()));
            //删除sp
            String userIdList = EmpAccountManager.getInstance().getString("Login_Personid_list");

            // Login_Personid_list holds comma-separated person ids, and each id has a preferences
            // file named EMP_SHELL_SP_KEY_ plus the id, emptied with a synchronous commit. For
            // example, "a,b" clears EMP_SHELL_SP_KEY_a and EMP_SHELL_SP_KEY_b, while "a" alone
            // takes the else branch.
            if (!StringUtils2.isEmpty(userIdList)) {
                if (userIdList.indexOf(",") != -1) {
                    String[] splits = userIdList.split(",");
                    int length = splits.length;
                    String currentSplit;
                    for (int i = 0; i < length; i++) {
                        currentSplit = splits[i];
                        SharedPreferences sp = context.getSharedPreferences("EMP_SHELL_SP_KEY_" + currentSplit, Context.MODE_PRIVATE);
                        if (sp != null) {
                            SharedPreferences.Editor editor1 = sp.edit();
                            editor1.clear();
                            editor1.commit();
                        }
                    }
                } else {
                    SharedPreferences sp1 = context.getSharedPreferences("EMP_SHELL_SP_KEY_" + userIdList, Context.MODE_PRIVATE);
                    if (sp1 != null) {
                        SharedPreferences.Editor editor2 = sp1.edit();
                        editor2.clear();
                        editor2.commit();
                    }
                }
            }


            // The list is emptied so those files are not looked up again on the next clean-up.
            EmpAccountManager.getInstance().putString("Login_Personid_list", "");
        }
    }

    /**
     * 清除cookies
     */
    public static void clearCookies(Context context) {

        // On API 22 and above, CookieManager is used directly and flushed so the removal persists.
        // Below that, a CookieSyncManager must exist first, so a null context returns early and
        // also skips the second cookie store cleared at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 5.1及以上直接使用CookieManager
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // 5.1以下先初始化CookieSyncManager
            if (context == null) {
                return;
            }
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
        }

        // 清理X5内核的Cookies
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
    }


    /**
     * <p>
     * 取得查询字符串中key和value, 返回Map对象
     * </p>
     * <p>
     * 例如 输入参数:
     * http://app.example:8080/index/addOrder?key1=4492&key2=315
     * </p>
     * <p>
     * 输出参数: key1=4492 key2=315
     * </P>
     *
     * @param queryStr 完整url路径
     * @return Map对象, key和value以键值对的形式存储在Map对象中
     */
    public static Map<String, String> parseQueryParams(String queryStr) {
        // Never returns null; null, empty or input without '?' gives an empty map.
        Map<String, String> paramMap = new HashMap<String, String>();
        if (queryStr == null || "".equals(queryStr) || queryStr.indexOf("?") < 0) {
            return paramMap;
        }
        // Takes everything after the first '?', without stripping a '#' fragment or URL-decoding.
        // Only pairs that split into exactly two parts are kept, so "a=1&b&c=x=y&d=" yields only
        // a→1, and a repeated key keeps its last value.
        String[] arrParam = queryStr.substring(queryStr.indexOf("?") + 1).split("&");
        for (int i = 0; i < arrParam.length; i++) {
            String[] element = arrParam[i].split("=");
            if (element.length == 2) {
                paramMap.put(element[0], element[1]);
            }
        }
        return paramMap;
    }
}
