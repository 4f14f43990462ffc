/*
 * Turns links and in-app scheme strings into navigation. handleScheme parses a URI and hands chat
 * links and delegate-recognised schemes off first. It then picks an action by host and falls back
 * to a web page, the router and finally a fallback event. Message links enter through
 * openMessageUrl, which chooses between scheme routing, light-app pages and plain web pages, while
 * the many openUrl/route-style methods only forward to these two. A launching intent's link goes
 * through handleIntent, which signs in with the link's token and, once signed in, syncs contacts,
 * checks authorisation and opens the home screen with the link.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.LoginConfig;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.account.AccountStore;
import com.melvenix.android.domain.User;
import com.melvenix.android.event.GroupFileEvent;
import com.melvenix.android.event.JoinToForwardEvent;
import com.melvenix.android.event.OpenAppUrlEvent;
import com.melvenix.android.event.SchemeFallbackEvent;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.GroupSyncManager;
import com.melvenix.android.task.ApiCallback;
import com.melvenix.android.ui.KDBaseFragmentActivity;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.activity.EnterpriseAuthTypeActivity;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.message.ToggleGroupTopRequest;
import com.dornemex.eas.eclite.message.SilentResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.RequestChain;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.model.HybridConstants;
import com.galvonex.account.domain.LoginPersonTemp;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.login.dao.LoginPersonStore;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.account.register.RegisterFlowUtil;
import com.galvonex.appcenter.entity.LightAppBrand;
import com.galvonex.appcenter.ui.AppCategoryActivity;
import com.galvonex.appcenter.ui.AppCenterNetActivity;
import com.galvonex.assistant.net.model.AssistantJump;
import com.galvonex.assistant.helper.AssistantHelper;
import com.galvonex.assistant.ui.AssistantActivity;
import com.melvenix.android.util.Base642;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.contact.helper.ContactManager;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.delegate.DelegateHelper;
import com.galvonex.domain.AppItem;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.framework.router.Router;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.group.GroupInviteDetailActivity;
import com.galvonex.networksdk.network.Response;
import com.galvonex.redpacket.RedPacketHelper;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.search.home.SearchMainActivity;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.ui.activity.GroupClassifyActivity;
import com.galvonex.ui.fragment.MessageToScheduleDialogFragment;
import com.galvonex.userdetail.SetProfileActivity;
import com.galvonex.utils.LoginFlagUtils;
import com.galvonex.utils.PersonDbMigration;
import com.galvonex.utils.RxThreads;
import com.galvonex.web.miniapp.MiniAppActivity;
import com.galvonex.web.miniapp.MiniAppParams;
import com.galvonex.web.miniapp.launch.MiniAppLauncher;
import com.galvonex.web.ui.WebLauncher;

import java.util.Set;
import java.util.regex.Matcher;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeRouter {
    public static String SCHEME_REDPACKET = "redPacket";
    public static String GROUPCLASSIFY_HOST = "groupclassify";
    public static String GROUPCLASSIFY_CALSSIFYID = "classifyid";
    public static String GROUPCLASSIFY_CALSSIFYNAME = "classifyname";
    public static String GROUPCLASSIFY_GROUPID = "groupid";
    public static String SEND_EVENT_HOST = "sendevent";
    public static String KEY_KEY = "key";
    public static String KEY_DATA = "data";
    public static String PINNED_GROUP_HOST = "pinnedgroup";
    public static String KEY_TYPE = "type";
    /** The names some callers use for the keys above. */
    public static String sendEventHost = SEND_EVENT_HOST;
    /**
     * Each alias copies its partner's value once, when the class is initialised; none of these
     * fields is final, so assigning a new value to one later does not change the other.
     */
    public static String keyParam = KEY_KEY;
    public static String dataKey = KEY_DATA;
    public static String typeKey = KEY_TYPE;

    /**
     * handleScheme compares this host ignoring case and opens the contact tab; the path constant
     * below is not consulted there.
     */
    public static String CONTACT_TAB_HOST = "contact";
    public static String CONTACT_TAB_PATH = "/contacttab";
    public static String KEY_FUNC = "func";
    public static String KEY_PARAM = "param";
    public static String VALUE_MAIN = "main";

    /**
     * The only parameter value isAutoFlag treats as true.
     */
    public static String SCAN_VALUE_1 = "1";

    /**
     * Passed as the source type to openPersonProfile for every profile or personinfo link; the
     * field is public and mutable, so a change affects every later profile link.
     */
    public static int profileSourceType = 1;

    /**
     * Parses the raw string and returns the decoded value of the first matching query parameter.
     * For example, the token parameter written as a%7Cb yields a|b. A null uri or key gives null
     * without parsing.
     */
    public static String getUriParam(String uri, String key) {
        if (null != uri && null != key) {
            Uri Uri = android.net.Uri.parse(uri);
            if (null == Uri) {
                return null;
            }
            return Uri.getQueryParameter(key);
        }
        return null;
    }

    /**
     * Null-safe wrapper used by most branches of handleScheme; a null Uri or name gives null
     * instead of a call on the Uri.
     */
    public static String getQueryParam(Uri uri, String name) {
        if (uri != null && name != null) {
            return uri.getQueryParameter(name);
        }
        return null;
    }

    /**
     * Runs after a token login has finished. It rebuilds the person store when a migration is due,
     * then syncs contacts. Whatever the sync reports, it asks checkAuthAndOpen to authorise the
     * link and, once authorised, opens the home screen carrying the link. context must be an
     * Activity because of the cast. loginFromUri passes an empty string, so home opens with an
     * empty Uri.
     */
    private static void openUrlAfterAuth(final Context context, final String uri, final boolean isShowProgress) {
        // the colleagues are downloaded first, as after the login screens: a start finding none takes the store for an old one
        if (PersonDbMigration.needsDbMigration()) {
            PersonDbMigration.rebuildPersonDatabase();
        }
        ContactManager.getInstance().syncContacts(new ContactManager.ContactListener() {
            @Override
            public void onSyncFinished(boolean success) {
                ActivityIntentTools.checkAuthAndOpen(context, uri, new AfterAuthCallback() {
                            @Override
                            public void onAfterAuth() {
                                ActivityIntentTools.openHomeWithUri((Activity) context, android.net.Uri.parse(uri));
                            }
                        },
                        true, isShowProgress);
            }
        });
    }

    private static void openAppBrand(Context context, Uri uri) {
        if (uri == null) return;
        // All four values may be null when the link lacks them; only brandtype is interpreted
        // here.
        final String brandId = getQueryParam(uri, "brandid");
        final String brandName = getQueryParam(uri, "brandname");
        final String brandLogo = getQueryParam(uri, "brandlogo");
        final String brandType = getQueryParam(uri, "brandtype");
        LightAppBrand brand = new LightAppBrand();
        brand.brandId = brandId;
        brand.brandName = brandName;
        brand.bannerPath = brandLogo;
        try {
            // A missing or non-numeric brandtype makes parseInt throw, so the catch falls back to
            // 1. For example, brandtype=abc or no brandtype at all gives 1.
            brand.underlineType = Integer.parseInt(brandType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            brand.underlineType = 1;
        }

        Class gotoClazz = null;
        Bundle bundle = null;
        // Type 0 opens the category screen; any other number, including the fallback 1, opens the
        // network app-centre screen with show type 1 and the banner flag set.
        if (brand.underlineType == 0) {
            gotoClazz = AppCategoryActivity.class;
            bundle = new Bundle();
            bundle.putSerializable("bundle_extra_lightapp", brand);
        } else {
            gotoClazz = AppCenterNetActivity.class;
            bundle = new Bundle();
            bundle.putInt("BUNDLE_SHOW_TYPE", 1);
            bundle.putSerializable("bundle_extra_lightapp", brand);
            bundle.putBoolean("bundle_extra_banner", true);
        }
        ActivityIntentTools.openActivityWithBundle(context, gotoClazz, bundle);
    }

    /**
     * 处理跳转轻应用的链接
     *
     * @param uri      跳转uri
     * @param callback 跳转回调
     */
    private static void openLightApp(final Activity activity, Uri uri, final ResultCallback2 callback) {
        if (uri == null) {
            return;
        }

        // appid and urlparam are read decoded; openUri below builds such links with
        // appendQueryParameter, so a urlparam like /p?x=1 arrives here intact.
        String appId = getQueryParam(uri, "appid");
        String urlParam = getQueryParam(uri, "urlparam");
        String isNeedAuth = getQueryParam(uri, "needauth");
        // The detail page is shown only when needauth is exactly 1 and the app is not found in the
        // local app store. Any other needauth value, or a locally known app, opens the app URL
        // directly with urlparam.
        if (TextUtils.equals("1", isNeedAuth) && AppCenterServiceFacade.appDaoQuery(appId) == null) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_appId", appId);
            bundle.putString("extra_appName", "");
            Router
                    .build(activity, "cloudhub://app/detail")
                    .withBundle(bundle)
                    .navigate();
        } else {
            WebLauncher.openAppUrl(activity, appId, urlParam);
        }

        // The callback gets true whichever page was opened; handleScheme returns right after
        // calling this method so the result is reported once.
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Only the two listed activity types close their fragments; any other context, including a
     * plain FragmentActivity, is left as it is.
     */
    public static void closeFragments(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof MelveNixFragmentActivity) {
            MelveNixFragmentActivity activity = (MelveNixFragmentActivity) context;
            activity.closeFragments();
        } else if (context instanceof KDBaseFragmentActivity) {
            KDBaseFragmentActivity activity = (KDBaseFragmentActivity) context;
            activity.closeFragments();
        }
    }

    public static void openOrgStructure(Context context, Uri uri) {
        Intent intent = new Intent();
        // The id parameter may be absent, in which case a null org id is put in the intent; uri
        // itself must be non-null.
        String orgId = uri.getQueryParameter("id");
        // 标记来自scheme跳转
        intent.putExtra("intent_isform_scheme", true);
        intent.putExtra("intent_scheme_orgid", orgId);
        intent.setClass(context, OrganStructureActivity.class);
        context.startActivity(intent);
    }

    public static boolean isFreeCallScheme(String scheme) {
        // A plain case-sensitive prefix test on the raw string, not a parsed host check; the two
        // methods below work the same way.
        return !TextUtils.isEmpty(scheme) && scheme.startsWith("cloudhub://freecall");
    }

    public static boolean isTelScheme(String scheme) {
        return !TextUtils.isEmpty(scheme) && scheme.startsWith("cloudhub://tel");
    }

    /**
     * 是否是跳转发起语音会议的scheme
     */
    public static boolean isVoiceMeetingScheme(String scheme) {
        return !TextUtils.isEmpty(scheme) && scheme.startsWith("cloudhub://createvoicemeeting");
    }

    /**
     * Receives true when a route handled the link and false when it was empty, hostless or fell
     * through every fallback.
     */
    public static interface ResultCallback2 {
        void onResult(boolean success);
    }

    private static void setGroupTop(final String groupId, final int status) {

        // status is sent as given; the success handler and the toasts treat 1 as pinning and every
        // other value as unpinning.
        ToggleGroupTopRequest top = new ToggleGroupTopRequest();
        top.setGroupId(groupId);
        top.setStatus(status);
        NetClient.sendRequest(top, new SilentResponse(), new NetCallback() {

            public void handleResponse(NetResponse netResponse) {
                if (netResponse.success) {
                    // The cached group is updated on a background thread, while the toast below is
                    // shown at once without waiting for that update.
                    RxThreads.subscribeAsyncIgnoreResult(new io.reactivex.ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(io.reactivex.ObservableEmitter<Object> emitter) throws Exception {
                            Group group = Cache.loadGroup(groupId);
                            if (group != null) {
                                // A group that is not in the local cache is skipped, so only the
                                // server side changes for it.
                                group.setTop(status == 1);
                                new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null).updateGroupRecord(group);
                            }
                        }
                    });
                    ToastUtils2.show(MelvenixApplication.getContext(), status == 1 ? MelvenixApplication.getContext().getString(R.string.set_group_top_succ) : MelvenixApplication.getContext().getString(R.string.cancel_group_top_succ));
                } else {
                    ToastUtils2.show(MelvenixApplication.getContext(), status == 1 ? MelvenixApplication.getContext().getString(R.string.set_group_top_fail) : MelvenixApplication.getContext().getString(R.string.cancel_group_top_fail));
                }
            }

            @Override
            public void onResponse(Object o) {
                // NetClient hands back a plain Object, which is cast to NetResponse before the
                // success flag is read.
                handleResponse((NetResponse) o);
            }
        });
    }



    /**
     * Returns true only when a login path was started for the intent's link. A null activity,
     * intent or data string, or a link without a token, returns false.
     */
    public static boolean handleIntent(Activity activity) {
        if (activity == null) {
            return false;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }
        String uri = intent.getDataString();
        if (null == uri) {
            return false;
        }

        String token = getUriParam(uri, "token");
        getUriParam(uri, "networkId");

        // Without a token, nothing logs in here. A screen other than the start screen passes the
        // link to openErpApp, but only when no stored session exists. The start screen does
        // nothing.
        if (StringUtils2.isBlank(token)) {
            // 链接中没有token，未登录时交给openErpApp处理
            if (!(activity instanceof StartActivity)) {
                String token_main = "";
                // token_main stays empty when either the stored token or its secret is missing,
                // and becomes true only when both are present.
                if (TextUtils.isEmpty(UserPrefs.getToken()) ||
                        TextUtils.isEmpty(UserPrefs.getTokenSecret())) {
                    token_main = "";
                } else {
                    token_main = "true";
                }

                if (TextUtils.isEmpty(token_main)) {
                    ActivityIntentTools.openErpApp(activity, android.net.Uri.parse(uri));
                }
            }
            return false;
        }

        // Links whose host is wxworklocal sign in through loginFromUri, which reads a clientId
        // from the Base64 param. Every other host goes through loginFromScheme with auto-login on.
        Uri uriLocal = intent.getData();
        // 处理wxworklocal协议 跳转
        if (uriLocal != null && TextUtils.equals(uriLocal.getHost(), "wxworklocal") && !StringUtils2.isBlank(token)) {
            //走企业微信的 token 逻辑
            loginFromUri(activity, uriLocal);
            return true;
        }
        //正常走 scheme 逻辑
        loginFromScheme(activity, uri, true);
        return true;
    }


    private static void openInvite(Activity activity) {
        String verifyCode = "";
        // An empty verify code, so the invite screen opens without a prefilled code.
        ActivityIntentTools.openInviteColleague(activity, verifyCode);
    }

    /**
     * Clears the stored login config before signing in. The clientId read from param goes into the
     * networkId slot of the five-argument loginWithToken. After onSuccess or onCancel the home
     * screen opens with an empty link. On failure the message is shown and the login screen opens
     * on the phone-login fragment.
     */
    public static void loginFromUri(final Context context, Uri uri) {
        LoginConfig.clear(context);
        String token = uri.getQueryParameter("token");
        String param = uri.getQueryParameter("param");
        String clientId = "";
        if (!TextUtils.isEmpty(param)) {
            // param为Base64编码的JSON，从中取clientId
            try {
                // param must hold Base64 text of a JSON object. If it decodes to
                // {"clientId":"c1"}, clientId becomes c1. A missing key gives the empty default. A
                // decode or JSON error is printed and clientId stays empty.
                clientId = new JSONObject(new String(Base642.decode(param))).optString("clientId", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loginWithToken(context, token, clientId, new LoginCallback() {
            @Override
            public void onSuccess() {
                openUrlAfterAuth(context, "", false);
            }

            @Override
            public void onCancel() {
                openUrlAfterAuth(context, "", false);
            }

            @Override
            public void onFailure(String error) {
                ToastUtils2.show(context, error);
                Bundle bundle = new Bundle();
                bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                ActivityIntentTools.startActivityWithExtras(context, LoginActivity.class, bundle);
            }
        }, true);
    }

    public static void loginFromScheme(final Context context, final String uri, boolean autoLogin) {
        if (uri == null) {
            return;
        }
        // 已校验过的链接不再处理
        if (hasVerified(uri)) {
            return;
        }
        // The token is saved to preferences before the verified check's counterpart below, so it
        // is stored even when the link turns out to belong to the current account.
        String token = getUriParam(uri, "token");
        if (!TextUtils.isEmpty(token)) {
            AppPrefs.saveSchemeToken(token);
        }
        String networkId = getUriParam(uri, "networkId");
        String appId = getUriParam(uri, "appId");
        int index;
        String tokenSecret;
        String accessToken;
        // token格式为 accessToken|tokenSecret
        if (token != null && (index = token.indexOf("|")) > 0) {
            // The part before the first bar is the access token and the rest the secret: abc|def
            // gives abc and def. Because index must be above 0, a token starting with a bar such
            // as |def is kept whole with a null secret.
            accessToken = token.substring(0, index);
            index++;
            tokenSecret = token.substring(index);
        } else {
            accessToken = token;
            tokenSecret = null;
        }
        // The current account is not signed in again. Only the start screen continues to home with
        // the link, and every other screen simply returns.
        if (AccountCheck.getInstance().isCurrentAccount(accessToken, networkId)) {
            if (context instanceof StartActivity) {
                ActivityIntentTools.openHomeWithUri((Activity) context, Uri.parse(uri));
            }
            return;
        }
        // Stored credentials and the login config are cleared before the autoLogin test, so they
        // are cleared even when autoLogin is false and no new login follows.
        LoginConfig.clear(context.getApplicationContext());
        CurrentUser.getInstance().setUserName("");
        CurrentUser.getInstance().setPassword("");
        UserPrefs.saveLoginAccount("");
        AccountStore.setPassword("");
        if (autoLogin) {
            if (context instanceof StartActivity) {
                if ("9803".equals(appId)) {
                    // The WeChat token signs in as a third-party login.
                    com.dornemex.emp.login.LoginHelper.loginByThirdToken((Activity) context, new com.dornemex.emp.login.LoginHelper.LoginCallback() {
                        @Override
                        public boolean onLoginResult(Response response) {
                            // On success the login flag is cleared if set and the link is opened
                            // after auth. On failure the error is shown and the phone-login screen
                            // opened. The local cache is cleared as well when the stored login
                            // account is no longer valid.
                            if (response.isSuccess()) {
                                if (LoginFlagUtils.isFlagSet()) {
                                    LoginFlagUtils.clearFlag();
                                }
                                openUrlAfterAuth(context, uri, false);
                                return true;
                            }
                            ToastUtils2.show(context, response.getError().getErrorMessage());
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                            ActivityIntentTools.startActivityWithExtras(context, LoginActivity.class, bundle);
                            if (!AppPrefs.isValidAccount(UserPrefs.getLoginAccount())) {
                                CacheCleaner.clearCache(context);
                            }
                            return true;
                        }
                    }, accessToken, tokenSecret, "WECHAT", null, "0", networkId);
                } else {
                    // networkId fills the parameter of loginWithAccessToken named expire_in, which
                    // sits where the five-argument loginWithToken passes networkId. Both onSuccess
                    // and onCancel continue to the link, so either way the flow goes on after
                    // login.
                    loginWithAccessToken(context, accessToken, tokenSecret, networkId, appId, new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            openUrlAfterAuth(context, uri, false);
                        }

                        @Override
                        public void onCancel() {
                            openUrlAfterAuth(context, uri, false);
                        }

                        @Override
                        public void onFailure(String error) {
                            ToastUtils2.show(context, error);
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                            ActivityIntentTools.startActivityWithExtras(context, LoginActivity.class, bundle);
                            if (!AppPrefs.isValidAccount(UserPrefs.getLoginAccount())) {
                                CacheCleaner.clearCache(context);
                            }
                        }
                    }, true);
                }
            } else {
                // Screens other than the start screen do not sign in here; the link is handed to
                // openErpApp after the credentials above were cleared.
                ActivityIntentTools.openErpApp(context, Uri.parse(uri));
            }
        }
    }

    /**
     * Callers in this class treat both onSuccess and onCancel as signed in and open the link
     * either way. onFailure carries the server's message for display.
     */
    public static interface LoginCallback {
        void onSuccess();

        void onCancel();

        void onFailure(String error);
    }

    public static RequestChain loginWithToken(final Context context, String uri,
                                             final String networkId, final LoginCallback callback, final boolean isShowProgress) {
        // The dialog shown here is dismissed only in the three callback paths below; a progress
        // flag of false skips both showing and dismissing.
        if (isShowProgress) ProgressDialogHolder.getInstance().show(context, context.getString(R.string.ext_453));
        LoadingHelper.reset();
        // The login is done by AccountCheck.loginWithTokens with the uri argument as the token and
        // null secret and appId. context must be an Activity because of the cast. The returned
        // chain comes straight from that call.
        RequestChain callHandler = AccountCheck.getInstance().loginWithTokens((Activity) context, uri, null, networkId, null, new AccountCheck.AccountLoginListener() {
            @Override
            public void onLoginSuccess() {
                // Runs before the user is saved in the background task below.
                RegisterFlowUtil.getInstance().enterHomeIfOffline(context, true);

                String cardNum = null;
                // cardNum is still null at this test, so the stored login user name becomes the
                // bound phone, or the bound email when no phone is bound.
                if (TextUtils.isEmpty(cardNum)) {
                    cardNum = UserPrefs.getBindPhone();
                    if (TextUtils.isEmpty(cardNum)) {
                        cardNum = UserPrefs.getBindEmail();
                    }
                }

                EmpAccountManager.getInstance().putString("login_user_name", AppPrefs.stripTestPrefix(cardNum));
                // The background task decides the callback. Its failure reaches callback.onSuccess
                // and its success reaches callback.onCancel, the same mapping the seven-argument
                // loginWithToken documents.
                ApiCallback apiCallback = new ApiCallback<Object>(null) {
                    @Override
                    public void onFail(int statusCode, Object data, AbsException e) {
                        if (isShowProgress) ProgressDialogHolder.getInstance().dismiss();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Object rejectReason) {
                        if (isShowProgress) ProgressDialogHolder.getInstance().dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void runInBackground(Object result, Context cxt) throws AbsException {
                        // Builds the user from the current account, saves it and reinitialises the
                        // app config with it before either result method runs.
                        User user = new User(EmpAccount.getInstance());
                        UserPrefs.saveUser(user);
                        AppConfig2.init();
                        AppConfig2.updateUser(user);
                        // 本地保存手机号码
                        if (!TextUtil.isEmpty(user.email)) {
                            LoginPersonTemp loginPersonTemp = new LoginPersonTemp();
                            loginPersonTemp.id = user.id;
                            loginPersonTemp.name = user.email;
                            loginPersonTemp.profile = user.profileImageUrl;

                            if (!StringUtils2.isEmpty(loginPersonTemp.name)) {
                                LoginPersonStore loginPersonStore = new LoginPersonStore();
                                    /* 判断是否有重复的用户名登陆过，根据id和用户名删除，然后再存 */
                                if (null != loginPersonStore.findPersonByIdAndName(loginPersonTemp.id, loginPersonTemp.name)) {
                                    loginPersonStore.deletePerson(loginPersonTemp.id, loginPersonTemp.name);
                                }
                                // Deleting any record with the same id and name before saving
                                // keeps one stored entry per account and email; users without an
                                // email are not stored.
                                loginPersonStore.savePerson(loginPersonTemp);
                            }
                        }
                    }
                };
                BackgroundTask.getInstance().getDispatcher().execute(apiCallback, context);
            }

            @Override
            public void onFailure(Response response) {
                if (isShowProgress) ProgressDialogHolder.getInstance().dismiss();
                if (null != callback) {
                    callback.onFailure(response.getError().getErrorMessage());
                }
            }
        });
        return callHandler;
    }

    /**
     * The same flow as the five-argument loginWithToken. The difference is that the token secret
     * and appId are passed to loginWithTokens, and expire_in takes the slot that networkId takes
     * there.
     */
    public static RequestChain loginWithAccessToken(final Context context, String accessToken,
                                                   String tokenSecret, final String expire_in, final String appId, final LoginCallback callback, boolean isShowProgress) {
        if (isShowProgress) ProgressDialogHolder.getInstance().show(context, context.getString(R.string.ext_453));
        LoadingHelper.reset();
        RequestChain callHandler = AccountCheck.getInstance().loginWithTokens((Activity) context, accessToken, tokenSecret, expire_in, appId,
                new AccountCheck.AccountLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        RegisterFlowUtil.getInstance().enterHomeIfOffline(context, true);

                        String cardNum = null;
                        if (TextUtils.isEmpty(cardNum)) {
                            cardNum = UserPrefs.getBindPhone();
                            if (TextUtils.isEmpty(cardNum)) {
                                cardNum = UserPrefs.getBindEmail();
                            }
                        }

                        EmpAccountManager.getInstance().putString("login_user_name", AppPrefs.stripTestPrefix(cardNum));
                        // Same mapping as above: a failing background save calls onSuccess, a
                        // finished one calls onCancel, each after dismissing the dialog when
                        // shown.
                        ApiCallback apiCallback = new ApiCallback<Object>(null) {
                            @Override
                            public void onFail(int statusCode, Object data, AbsException e) {
                                if(isShowProgress) ProgressDialogHolder.getInstance().dismiss();
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Object rejectReason) {
                                if(isShowProgress) ProgressDialogHolder.getInstance().dismiss();
                                if (callback != null) {
                                    callback.onCancel();
                                }
                            }
                            @Override
                            public void runInBackground(Object result, Context cxt) throws AbsException {
                                User user = new User(EmpAccount.getInstance());
                                UserPrefs.saveUser(user);
                                AppConfig2.init();
                                AppConfig2.updateUser(user);
                                // 本地保存手机号码
                                if (!TextUtil.isEmpty(user.email)) {
                                    LoginPersonTemp loginPersonTemp = new LoginPersonTemp();
                                    loginPersonTemp.id = user.id;
                                    loginPersonTemp.name = user.email;
                                    loginPersonTemp.profile = user.profileImageUrl;

                                    if (!StringUtils2.isEmpty(loginPersonTemp.name)) {
                                        LoginPersonStore loginPersonStore = new LoginPersonStore();
                                    /* 判断是否有重复的用户名登陆过，根据id和用户名删除，然后再存 */
                                        if (null != loginPersonStore.findPersonByIdAndName(loginPersonTemp.id, loginPersonTemp.name)) {
                                            loginPersonStore.deletePerson(loginPersonTemp.id, loginPersonTemp.name);
                                        }
                                        loginPersonStore.savePerson(loginPersonTemp);
                                    }
                                }
                            }
                        };
                        BackgroundTask.getInstance().getDispatcher().execute(apiCallback, context);
                    }

                    @Override
                    public void onFailure(Response response) {
                        if(isShowProgress) ProgressDialogHolder.getInstance().dismiss();
                        if (null != callback) {
                            callback.onFailure(response.getError().getErrorMessage());
                        }
                    }
                });
        return callHandler;
    }

    /**
     * Routes a link by its host. Each branch opens a screen, posts an event or hands the link to
     * uriCallback. Unless a branch returns early, resultCallback finally hears true. A null uri
     * reports false, and the lightapp, createschedule and router branches report on their own
     * terms.
     */
    public static void handleScheme(Context context, String uri, UriCallback uriCallback, ResultCallback2 resultCallback) {
        if (uri == null) {
            notifyResult(resultCallback, false);
            return;
        }

        // Chat links are handled before fragments are closed or the delegate is consulted, so an
        // open fragment stays in place for them.
        if (handleChatScheme(context, uri, uriCallback)) {
            notifyResult(resultCallback, true);
            return;
        }

        Uri Uri = android.net.Uri.parse(uri);
        if (null == Uri) {
            return;
        }
        String host = Uri.getHost();
        if (null == host) {
            notifyResult(resultCallback, false);
            return;
        }

        // Fragments are closed before any other route, including ones that only call back or post
        // an event.
        closeFragments(context);

        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        // The delegate is only asked when the context is a FragmentActivity; if it claims the
        // link, no host branch below runs.
        if (activity != null && DelegateHelper.INSTANCE.parseNormalScheme(activity, Uri)) {
            notifyResult(resultCallback, true);
            return;
        }


        if ("chat".equals(host)) {
            openChat(context, Uri, uriCallback);
        } else if ("miniapp".equals(host)) {
            String appId = Uri.getQueryParameter("appid");
            String path = Uri.getQueryParameter("path");
            // For appid a1 and path index the URL is the hybrid prefix followed by a1/index; the
            // Activity cast requires an Activity context.
            String miniAppUrl = HybridConstants.SCHEME_PREFIX + appId + "/" + path;
            MiniAppParams.Builder builder = new MiniAppParams.Builder()
                    .setUrl(miniAppUrl)
                    .setAppId(appId);
            MiniAppActivity.start((Activity) context, builder);
        } else if ("local".equals(host)) {
            handleLocalScheme(context, Uri, uriCallback);
        } else if ("personalsetting".equals(host)) {
            // 跳转个人设置
            String func = Uri.getQueryParameter("func");
            Intent intent = new Intent(context, SetProfileActivity.class);
            intent.putExtra(SetProfileActivity.EXTRA_FUNC, func);
            context.startActivity(intent);
        } else if ("start".equals(host)) {
            // start links are opened as they are, without further parsing.
            ActivityIntentTools.openUrl(context, uri);
        } else if ("todonotice".equals(host)) {
            //待办通知点击跳转判断类型
            ActivityIntentTools.checkDoneType(context, uri);
        } else if ("share".equals(host)) {
            //分享文本到会话
            ActivityIntentTools.openContactSelect(context, uri);
        } else if ("invite".equals(host)) {
            AnalyticsUtils.traceEvent("invite_mem_add", context.getResources().getString(R.string.invite_mem_add_appinjump));
            ActivityIntentTools.openInviteColleague((Activity) context, ResourceUtils.getString(R.string.from_todo_notification));
        } else if ("enterpriseauth".equals(host)) {
            // 跳转企业认证
            Intent intent = new Intent();
            intent.setClass(context, EnterpriseAuthTypeActivity.class);
            context.startActivity(intent);
        } else if ("orglist".equals(host)) {
            openOrgStructure(context, Uri);
        } else if ("appdetail".equals(host)) {
            String appid = Uri.getQueryParameter("appid");
            String appName = Uri.getQueryParameter("appname");
            // Without appid nothing opens, but the result is still reported as true; appname may
            // be null.
            if (appid != null) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_appId", appid);
                bundle.putString("extra_appName", appName);
                Router
                        .build(context, "cloudhub://app/detail")
                        .withBundle(bundle)
                        .navigate();
            }
        } else if ("lightapp".equals(host)) {
            // Returns here because openLightApp itself reports to resultCallback.
            openLightApp((Activity) context, Uri, resultCallback);
            return;
        } else if ("profile".equals(host) || "personinfo".equals(host)) {// 跳转到个人信息页
            String id = Uri.getQueryParameter("id");
            // A blank id opens nothing yet still ends in a true result.
            if (!StringUtils2.isBlank(id)) {
                ActivityIntentTools.openPersonProfile((Activity) context, id, SchemeRouter.profileSourceType);
            }
        } else if ("invite".equals(host)) {//普通扫码，不填加口令
            AnalyticsUtils.traceEvent("invite_mem_add", context.getResources().getString(R.string.invite_mem_add_appinjump));
            openInvite((Activity) context);
        }

        else if ("appbrand".equals(host)) {
            openAppBrand(context, Uri);
        } else if ("freecall".equalsIgnoreCase(host)) { //跳转免费电话
            String phone = getQueryParam(Uri, "phone");
            String receiverId = getQueryParam(Uri, "receiverid");
            // phone and receiverid may be null; the host test ignores case, as in most branches
            // below.
            FreeCallWaitingActivity.start((Activity) context, phone, receiverId);
        } else if ("createteam".equalsIgnoreCase(host)) {
            String preName = getQueryParam(Uri, "name");

            ActivityIntentTools.openCreateEnterprise((Activity) context, preName, "contactAd");

        } else if ("jointoforward".equalsIgnoreCase(host)) {// 批量转发选人加组
            BusProvider.getBus().postOnMain(new JoinToForwardEvent());
        } else if ("xiaoyun".equalsIgnoreCase(host)) {
            // When the jump cannot be parsed the assistant opens on its default page.
            AssistantJump assistantJump = AssistantHelper.parseJump(Uri);

            if (assistantJump != null)
                AssistantActivity.launch(context, assistantJump);
            else
                AssistantActivity.launchDefault(context);
        } else if ("wifiSignInSetting".equalsIgnoreCase(host)) {
            ActivityIntentTools.openWifiAutoSignSetting(context, uri);
        } else if ("filepreview".equalsIgnoreCase(host)) {
            ActivityIntentTools.openFilePreview(context, uri);
        } else if ("recognizeqrcodeandbizcard".equalsIgnoreCase(host)) {
            //如果未传参数,则为默认扫码
            final String value = getQueryParam(Uri, "type");
            // No type, a blank one or qrcode starts the QR scan, bizCard (exact case) starts the
            // card scan; any other value opens nothing but still reports true.
            if (StringUtils2.isBlank(value) || value.equals("qrcode")) {
                CameraFetureBizActivity.startQrCodeScan((Activity) context);
            } else if (value.equals("bizCard")) {
                CameraFetureBizActivity.startBizCardScan((Activity) context);
            }

        } else if (GROUPCLASSIFY_HOST.equals(host)) {
            GroupClassifyEntity groupClassifyEntity = new GroupClassifyEntity();
            groupClassifyEntity.id = getQueryParam(Uri, GROUPCLASSIFY_CALSSIFYID);
            groupClassifyEntity.name = getQueryParam(Uri, GROUPCLASSIFY_CALSSIFYNAME);
            // Links of this host are always shown as recommended, and -1 is passed as the last
            // argument.
            groupClassifyEntity.recommend = true;
            String groupId = getQueryParam(Uri, GROUPCLASSIFY_GROUPID);
            GroupClassifyActivity.start((Activity) context, groupClassifyEntity, groupId, -1);
        } else if (PINNED_GROUP_HOST.equals(host)) {
            try {
                String state = getQueryParam(Uri, "state");
                // A missing or non-numeric state throws inside the try, so no request is sent and
                // the result is still true.
                setGroupTop(GroupSyncManager.getInstance().getCurrentGroupId(), Integer.valueOf(state));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  else if (SEND_EVENT_HOST.equals(host)) {
            if (uriCallback != null) {
                // The link and its host are handed over with a null value; without a uriCallback
                // the link does nothing.
                uriCallback.onCallBack(Uri.toString(), Uri.getHost(), null);
            }
        } else if ("search".equals(host)) {
            String content = getQueryParam(Uri, "content");
            SearchMainActivity.start((Activity) context, content);
        } else if ("tel".equals(host)) {
            String phone = Uri.getQueryParameter("phone");
            // phone may be null when the parameter is absent.
            PhoneDialer.dial(context, phone);
        } else if ("localFunction".equalsIgnoreCase(host)) {
            Set<String> queryParameterNames = Uri.getQueryParameterNames();
            JSONObject jsonObject = new JSONObject();
            // Every query parameter goes into the JSON with its first decoded value. For
            // ?name=foo&x=1 the object is {"name":"foo","x":"1"} and foo is the function routed.
            for (String key : queryParameterNames) {
                try {
                    jsonObject.put(key, getQueryParam(Uri, key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String schemeUrl = getQueryParam(Uri, "name");
            if (schemeUrl != null)
                if (Activity.class.isInstance(context)) {
                    com.dornemex.xuntong.lightapp.runtime.SchemeRouter.route((Activity) context, schemeUrl, jsonObject);
                }
        } else if ("gotoMyFile".equalsIgnoreCase(host) && Activity.class.isInstance(context)) {
            // The Activity test is part of the condition, so a non-Activity context falls through
            // to the later branches and ends in the web, router and fallback chain.
            WebLauncher.openAppUrl((Activity) context, "101091498", "to=yzj_file");
        } else if ("createschedule".equalsIgnoreCase(host)) {
            if (!FragmentActivity.class.isInstance(context)) {
                // After this check activity is non-null, since it was set from the same
                // FragmentActivity test.
                throw new IllegalArgumentException("跳转SCHEME_CREATE_SCHEDULE时必须使用activity作为context");
            }
            String title = getQueryParam(Uri, "content");
            String personIdsStr = getQueryParam(Uri, "personIds");
            String[] personIds = null;
            if (!TextUtils.isEmpty(personIdsStr)) {
                // Ids are split on commas and trimmed: " a, b " becomes a and b. An empty or
                // missing personIds leaves the array null.
                personIds = personIdsStr.trim().split(",");
                for (int i = 0; i < personIds.length; i++) {
                    personIds[i] = personIds[i].trim();
                }
            }
            long notifyTime = 0;
            String notifyTimeStr = getQueryParam(Uri, "startTime");
            try {
                // A missing or non-numeric startTime throws NumberFormatException and leaves
                // notifyTime at 0.
                notifyTime = Long.parseLong(notifyTimeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            MessageToScheduleDialogFragment.newInstance(title, personIds, notifyTime).show(
                    activity.getSupportFragmentManager(), "");
            // Returns without reporting to resultCallback.
            return;

        } else if (CONTACT_TAB_HOST.equalsIgnoreCase(host)) {
            ActivityIntentTools.openActivity(context, ContactV10Activity.class);
        } else if ("groupadminaudit".equalsIgnoreCase(host)) {
            // requestid may be null when the link lacks it.
            String requestId = getQueryParam(Uri, "requestid");
            Intent intent = GroupInviteDetailActivity.createIntent(context, requestId);
            context.startActivity(intent);
        } else if ("jrmfRedpacketDetail".equalsIgnoreCase(host)) {
            String redId = getQueryParam(Uri, "redId");
            RedPacketHelper redPacketHelper = new RedPacketHelper();
            // The red packet branches cast to Activity, so they need an Activity context.
            redPacketHelper.showRedPacketDetail((Activity) context, redId);
        } else if ("jrmfWallet".equalsIgnoreCase(host)) {
            RedPacketHelper redPacketHelper = new RedPacketHelper();
            redPacketHelper.refreshRedPacket((Activity) context);
        } else {
            // 网页
            if (!handleWebUrl(context, uri, uriCallback)) {
                // 路由能处理时直接返回，不回调结果
                if (Router.build(context, uri).navigate()) {
                    return;
                }
                // A route the router refuses goes to openUrl, and only when that also fails is the
                // fallback event posted. resultCallback hears false in both cases, even when
                // openUrl opened something.
                if (!ActivityIntentTools.openUrl(context, uri)) {
                    BusProvider.getBus().postOnMain(new SchemeFallbackEvent());
                }

                notifyResult(resultCallback, false);
                return;
            }
        }
        // Reached by every branch that did not return, including those that opened nothing because
        // a parameter was missing.
        notifyResult(resultCallback, true);
    }


    public static void handleScheme(Context context, String url, UriCallback uriCallback) {
        // Same routing without a result callback, so nothing reports the outcome.
        handleScheme(context, url, uriCallback, null);
    }

    private static boolean handleChatScheme(Context context, String uri, UriCallback uriCallback) {
        Uri Uri = android.net.Uri.parse(uri);
        if (null == Uri) {
            return false;
        }
        String host = Uri.getHost();
        if (null == host) {
            return false;
        }
        // True only for the chat host, after openChat; every other host returns false so
        // handleScheme goes on.
        if ("chat".equals(host)) {
            openChat(context, Uri, uriCallback);
            return true;
        }
        return false;
    }

    private static void handleLocalScheme(Context context, Uri uri, UriCallback uriCallback) {
        if (uri == null) {
            return;
        }
        // A local link without func does nothing; with func, only the uriCallback acts on it.
        String func = uri.getQueryParameter("func");
        if (func == null) {
            return;
        }
        if (uriCallback != null) {
            uriCallback.onCallBack(uri.toString(), uri.getHost(), func);
        }
    }

    private static boolean handleWebUrl(Context context, String uri, UriCallback uriCallback) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        // find accepts a match anywhere in the string, so the whole string need not be a web URL.
        Matcher matcher = PatternHolder.WEB_URL.matcher(uri);//校验URL
        if (!matcher.find()) {
            return false;
        }
        // Without a callback the page opens in the web launcher; with one, the callback gets the
        // link with null host and value and opens nothing itself.
        if (uriCallback == null) {
            WebLauncher.openUrl(context, uri);
        } else {
            uriCallback.onCallBack(uri, null, null);
        }
        return true;
    }


    private static void notifyResult(ResultCallback2 resultCallback, boolean success) {
        if (null != resultCallback) {
            resultCallback.onResult(success);
        }
    }

    public static void openMessageUrl(Context context, String url, String appId, String appName, String title) {
        // The casts select the overload taking a UriCallback, so this version opens with no record
        // and no callback.
        openMessageUrl(context, url, appId, appName, title, (RecMessageItem) null, (UriCallback) null);
    }


    public static void openMessageUrl(Context context, String extraId, String url, String appId, String appName, String title, RecMessageItem rec) {
        // extraId comes before url here; the longer overload gets it in its eighth slot with a
        // null person.
        openMessageUrl(context, url, appId, appName, title, rec, null, extraId, null);
    }

    public static void openMessageUrl(final Context context, String url, String appId, String appName, String title, RecMessageItem rec) {
        openMessageUrl(context, url, appId, appName, title, rec, null);
    }

    public static void openMessageUrl(Context context, String url, String appId, String appName, String title, RecMessageItem rec, UriCallback uriCallback) {
        openMessageUrl(context, url, appId, appName, title, rec, uriCallback, null, null);
    }

    /**
     * 打开公众号消息中的链接，并在打开应用时标记消息已读
     */
    public static void openMessageUrl(Context context, String url, String appId, String appName, String title, RecMessageItem rec, UriCallback uriCallback, String extraId, PersonDetail person) {
        // 带scheme且不是http链接时按scheme处理
        if (!TextUtil.isEmpty(url) && hasUriScheme(url) && !StringUtils2.isHttpUrl(url)) {
            // Only non-web links with a scheme reach this test. chatdetail needs a record and a
            // ChatActivity context because of the cast. A record without a group id passes an
            // empty group id.
            if (isChatDetailScheme(url) && rec != null) {
                String groupId = StringUtils2.isEmpty(rec.groupId) ? "" : rec.groupId;
                ActivityIntentTools.openChatDetail((ChatActivity) context, groupId, extraId, false, rec.msgId);
            } else if (isGroupFileScheme(url) && rec != null) {//群文件通过事件总线传递
                // Group file links are posted as an event with the parsed Uri instead of being
                // routed here.
                BusProvider.post(new GroupFileEvent((android.net.Uri.parse(url))));
            } else {
                SchemeRouter.handleScheme(context, url, uriCallback);
            }
        } else if (!TextUtil.isEmpty(appId)) {
            // The public account message is marked read before the page opens, even when the mini
            // app path below takes over.
            MessageReadUtil.markPublicAccountRead(extraId, person, rec);

            // When the launcher takes the link as a mini app, no web page opens.
            if (context instanceof Activity
                    && MiniAppLauncher.INSTANCE.gotoMiniAppFromHttpUrl((Activity) context, appId, url)) {
                return;
            }
            WebLauncher.openAppPage(context, appId, title, url);
        } else if (!StringUtils2.isHttpUrl(url)) {//是否以http开头
            if (TextUtils.isEmpty(url)) {
                return;
            }
            url = "http://" + url;
            WebLauncher.openUrlTitled(context, url, title);
        } else {
            WebLauncher.openUrlTitled(context, url, title);
        }
    }


    private static boolean isChatDetailScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A case-sensitive prefix test; the group file test below works the same way.
        if (url.startsWith("cloudhub://chatdetail")) {
            return true;
        }
        return false;
    }

    private static boolean isGroupFileScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("cloudhub://groupfile")) {
            return true;
        }
        return false;
    }


    private static void openChat(final Context context, android.net.Uri Uri, UriCallback uriCallback) {
        if (null == Uri) {
            return;
        }
        final String groupId = Uri.getQueryParameter("groupId");
        final String msgId = Uri.getQueryParameter("msgId");
        final String userId = Uri.getQueryParameter("userId");
        String personId = Uri.getQueryParameter("personId");
        final String draftText = Uri.getQueryParameter("draft");
        final String msgSendTime = Uri.getQueryParameter("scheme_todomsg_sendtime");
        // Only auto equal to 1 counts as automatic; the flag is used only on the person path when
        // a draft is present.
        final boolean isAuto = isAutoFlag(Uri.getQueryParameter("auto"));

        if (groupId == null) {
            // Without groupId a chat needs a non-blank personId whose details are cached;
            // otherwise nothing opens and no message is shown.
            if (StringUtils2.isBlank(personId)) {
                return;
            }
            PersonDetail detailPerson = Cache.getPersonDetail(personId);
            if (detailPerson == null) {
                return;
            }
            openChatWithPerson(context, detailPerson, draftText, isAuto);
        } else {
            if (uriCallback != null) {
                // With a callback, the caller decides what to do with the group id and no chat is
                // opened here.
                uriCallback.onCallBack(Uri.toString(), Uri.getHost(), groupId);
            } else {
                RxThreads.subscribeAsync(new io.reactivex.ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) throws Exception {
                        // The cache lookup runs off the main thread; the consumer below gets only
                        // whether the group exists.
                        emitter.onNext((Cache.loadGroup(groupId) != null));
                        emitter.onComplete();
                    }
                }, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGroupExist) throws Exception {
                        if (!isGroupExist) {
                            // A group missing from the cache shows a toast instead of opening the
                            // chat.
                            ToastUtils2.show(context, ResourceUtils.getString(R.string.can_not_exit_group_tip));
                        } else {
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("groupId", groupId);
                            intent.putExtra("msgId", msgId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("msgSendTime", msgSendTime);
                            if (!StringUtils2.isBlank(draftText)) {
                                intent.putExtra("draft", draftText);
                            }
                            context.startActivity(intent);
                        }

                    }
                });
            }
        }
    }

    public static boolean isAutoFlag(String parameter) {
        // Case-sensitive exact match: 1 gives true, while true, 01 or null give false.
        return TextUtils.equals(SCAN_VALUE_1, parameter);
    }

    private static void openChatWithPerson(Context context, PersonDetail detailPerson, String draftText, boolean isAuto) {
        Intent intent = new Intent();
        intent.putExtra("userId", detailPerson.id);
        intent.putExtra("header", detailPerson);
        intent.putExtra("title", detailPerson.name);
        intent.putExtra("defaultPhone", detailPerson.defaultPhone);
        if (!StringUtils2.isBlank(draftText)) {
            intent.putExtra("draft", draftText);
            // auto is added only together with a non-blank draft.
            intent.putExtra("auto", isAuto);
        }
        intent.setClass(context, ChatActivity.class);
        // CLEAR_TOP brings an existing chat screen to the top and removes screens above it instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openAppUrl(AppItem appItem) {
        if (null == appItem) {
            return;
        }
        // The event carries the app's URL and the item itself and is posted on the main thread; a
        // null item posts nothing.
        OpenAppUrlEvent openAppUrl = new OpenAppUrlEvent(appItem.getAppUrl());
        openAppUrl.setAppItem(appItem);
        BusProvider.getBus().postOnMain(openAppUrl);
    }

    public static String appendVerified(String uri) {
        if (null == uri) {
            return null;
        }
        if (uri.contains("?")) {
            uri += "&verified=1";
        } else {
            uri += "?verified=1";
        }
        return uri;
    }

    public static boolean hasVerified(String uri) {
        if (null == uri) {
            return false;
        }
        // A plain substring test on the raw link, which loginFromScheme uses to skip links already
        // handled.
        return uri.contains("verified=1");
    }

    public static boolean isCloudhubScheme(String uri) {
        // A case-sensitive prefix test on the raw string.
        return uri != null && uri.startsWith("cloudhub://");
    }

    public static boolean hasUriScheme(String url) {
        if (null == url) {
            return false;
        }
        android.net.Uri Uri = android.net.Uri.parse(url);
        if (null == Uri) {
            return false;
        }
        return !StringUtils2.isEmpty(Uri.getScheme());
    }

    // ---- the other names callers use to open a link or scheme (all go through handleScheme
    // or openMessageUrl) ----

    public static void openUrl(Context context, String url, UriCallback uriCallback) {
        // These forwarders differ only in name; all but those taking a ResultCallback2 report
        // nothing back.
        handleScheme(context, url, uriCallback);
    }

    public static void openUrl(Context context, String url, UriCallback uriCallback, ResultCallback2 resultCallback) {
        handleScheme(context, url, uriCallback, resultCallback);
    }

    public static void openUrl(Context context, String url, String appId, String appName, String title, RecMessageItem rec) {
        openMessageUrl(context, url, appId, appName, title, rec);
    }

    public static void openAppUrl(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    /** The link of the workbench's "daily words" banner. */
    public static void openSoulUrl(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void openScheme(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void openSchemeUri(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void openUri(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void openUriWithCallback(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void openUrlWithCallback(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void openLink(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void openInternalUrl(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void resolve(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void route(Context context, String url, UriCallback uriCallback) {
        handleScheme(context, url, uriCallback);
    }

    public static void route(Context context, String url, UriCallback uriCallback, ResultCallback2 resultCallback) {
        handleScheme(context, url, uriCallback, resultCallback);
    }

    /** A link with a scheme of its own that is not a web link (cloudhub://…, tel:…). */
    public static boolean isSchemeUrl(String url) {
        // The same test openMessageUrl uses to send a link to handleScheme rather than the web
        // launcher.
        return hasUriScheme(url) && !StringUtils2.isHttpUrl(url);
    }

    /**
     * A link of an app-share message: its light app (when it has one) or the link itself; the
     * title is what the page shows, the group name where it came from.
     */
    public static void handleUri(Context context, String url, String appId, String title, String groupName,
                                 RecMessageItem rec, UriCallback uriCallback, String extraId, PersonDetail person) {
        // groupName goes into the appName slot of openMessageUrl.
        openMessageUrl(context, url, appId, groupName, title, rec, uriCallback, extraId, person);
    }

    /** A chat banner: its light app (when it has one) or its link. */
    public static void openBannerLink(Context context, String url, String appId, String appName, String title,
                                      RecMessageItem rec) {
        openMessageUrl(context, url, appId, appName, title, rec);
    }

    /** A message's link, with its link text as the page title. */
    public static void handleUrl(Context context, String url, String text, String appId, String groupName,
                                 RecMessageItem rec, UriCallback uriCallback, String extraId, PersonDetail person) {
        // An empty link text falls back to groupName as the page title.
        openMessageUrl(context, url, appId, groupName, TextUtils.isEmpty(text) ? groupName : text, rec, uriCallback, extraId, person);
    }

    public static void openCloudHubUrl(Context context, String extraId, String url, String appId, String appName,
                                       String title, RecMessageItem rec) {
        // Forwards to the overload that takes extraId first; no UriCallback or person is passed.
        openMessageUrl(context, extraId, url, appId, appName, title, rec);
    }

    public static void openMessage(Context context, String url, String appId, String appName, String title, RecMessageItem rec) {
        // Same as the six-argument openMessageUrl, with no UriCallback.
        openMessageUrl(context, url, appId, appName, title, rec);
    }

    /** A page of a light app: the app's path with its query. */
    public static void openUri(Context context, String appId, String path, String query, String fallbackQuery,
                               ResultCallback2 resultCallback) {
        // A missing appId reports false and opens nothing.
        if (TextUtils.isEmpty(appId)) {
            notifyResult(resultCallback, false);
            return;
        }
        String q = TextUtils.isEmpty(query) ? fallbackQuery : query;
        String urlParam = path == null ? "" : path;
        if (!TextUtils.isEmpty(q)) {
            // query wins over fallbackQuery, and a leading ? is added only when missing. Path /p
            // with query x=1 gives /p?x=1; with no path the urlparam is just ?x=1.
            urlParam = urlParam + (q.startsWith("?") ? q : "?" + q);
        }
        Uri.Builder builder = Uri.parse("cloudhub://lightapp").buildUpon().appendQueryParameter("appid", appId);
        if (!TextUtils.isEmpty(urlParam)) {
            builder.appendQueryParameter("urlparam", urlParam);
        }
        handleScheme(context, builder.build().toString(), null, resultCallback);
    }

    /** A to-do notice: its page with the target it is about, opened in its app when it has one. */
    public static void openUri(Context context, String baseUrl, String appId, String targetId, String targetType) {
        String url = baseUrl;
        if (!TextUtils.isEmpty(url)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (!TextUtils.isEmpty(targetId)) {
                builder.appendQueryParameter("targetId", targetId);
            }
            if (!TextUtils.isEmpty(targetType)) {
                builder.appendQueryParameter("targetType", targetType);
            }
            url = builder.build().toString();
        }
        // Passed with null appName and title.
        openMessageUrl(context, url, appId, null, null);
    }

    // ---- sign-in with a token the server gave (switching company, finishing a registration) ----

    /** The callback of {@link #loginWithToken(Context, String, String, String, String, LoginCallback, boolean)}. */
    public static interface TokenLoginCallback extends LoginCallback {
    }

    /**
     * Signs in with the given token. As with the other token logins here, {@code onCancel} means
     * "signed in, go on" (the user data has been saved), {@code onSuccess} "signed in, but the
     * user data could not be read", {@code onFailure} carries the server's message.
     */
    public static com.dornemex.eas.eclite.support.net.RequestChain loginWithToken(final Context context, String token,
            String tokenSecret, String networkId, String appId, final LoginCallback callback, final boolean isShowProgress) {
        if (isShowProgress) ProgressDialogHolder.getInstance().show(context, context.getString(R.string.ext_453));
        LoadingHelper.reset();
        // context must be an Activity because of the cast, and the returned chain comes from
        // loginByToken.
        return com.dornemex.emp.login.LoginHelper.loginByToken((Activity) context, new com.dornemex.emp.login.LoginHelper.LoginCallback() {
            @Override
            public boolean shouldShowProgress() {
                // Returning false keeps this call's own dialog, shown above, as the only progress
                // indicator.
                return false;
            }

            @Override
            public boolean onLoginResult(Response response) {
                if (!response.isSuccess()) {
                    if (isShowProgress) ProgressDialogHolder.getInstance().dismiss();
                    if (callback != null) {
                        // The message is null when the failed response carries no error object.
                        callback.onFailure(response.getError() != null ? response.getError().getErrorMessage() : null);
                    }
                }
                return true;
            }

            @Override
            public boolean shouldNotifyOnSuccess() {
                // On success the user is saved in the background task, and the callback is reached
                // from its result methods.
                BackgroundTask.getInstance().getDispatcher().execute(new ApiCallback<Object>(null) {
                    @Override
                    public void onFail(int statusCode, Object data, AbsException e) {
                        if (isShowProgress) ProgressDialogHolder.getInstance().dismiss();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Object data) {
                        if (isShowProgress) ProgressDialogHolder.getInstance().dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void runInBackground(Object result, Context cxt) throws AbsException {
                        // Unlike the other two token logins, no login person record is stored
                        // here.
                        User user = new User(EmpAccount.getInstance());
                        UserPrefs.saveUser(user);
                        AppConfig2.init();
                        AppConfig2.updateUser(user);
                    }
                }, context);
                return false;
            }
        }, token, tokenSecret, networkId, appId);
    }

    public static com.dornemex.eas.eclite.support.net.RequestChain switchNetwork(Context context, String token,
            String tokenSecret, String networkId, String appId, LoginCallback callback, boolean isShowProgress) {
        // Same login as loginWithToken; the two methods differ only in name.
        return loginWithToken(context, token, tokenSecret, networkId, appId, callback, isShowProgress);
    }

    public static com.dornemex.eas.eclite.support.net.RequestChain loginAndNavigate(Context context, String token,
            String tokenSecret, String networkId, String appId, LoginCallback callback, boolean isShowProgress) {
        return loginWithToken(context, token, tokenSecret, networkId, appId, callback, isShowProgress);
    }

    /**
     * The meaning of value depends on the route: the group id for chat, func for local links, null
     * for sendevent and web links.
     */
    public static interface UriCallback {
        void onCallBack(String uri, String host, String value);
    }

    /**
     * Called once the link passed the authorisation check in openUrlAfterAuth.
     */
    public static interface AfterAuthCallback {
        void onAfterAuth();
    }

}
