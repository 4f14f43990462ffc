/*
 * Runs the app's sign-in and sign-out sequences. A password login exchanges the name and password
 * for an OAuth token pair, stores it, then verifies the stored token with the server. The returned
 * user JSON is parsed on a background executor, saved to prefs, config and the login-person store,
 * and then contacts are synced before the app routes home and calls the caller's LoginCallback.
 * Logout sends a server request and, whatever its outcome, notifies modules and wipes local data
 * before opening the login screen. The static pendingEmail carries the typed name from
 * loginWithPassword to the background parse, which consumes and clears it.
 */
package com.galvonex.account.register;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.LoginHelper;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.store.DataResetter;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.melvenix.android.task.ApiCallback;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.galvonex.account.domain.LoginPersonTemp;
import com.galvonex.account.login.DeepLinkLoginHelper;
import com.galvonex.account.login.dao.LoginPersonStore;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.XTLoginFragment;
import com.galvonex.account.login.request.OauthRequest;
import com.galvonex.account.login.request.VerifyCredentialsRequest;
import com.galvonex.contact.helper.ContactManager;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.log.Logger;
import com.galvonex.module.sdk.ModuleManager;
import com.galvonex.module.sdk.data.UserWrapper;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.LogoutRequest;
import com.galvonex.utils.BadgeShortcutHelper;
import com.galvonex.utils.PersonDbMigration;

import org.json.JSONObject;

/**
 * Singleton obtained through getInstance; it holds no per-login state apart from the static
 * pendingEmail and a reused store reference.
 */
public class RegisterFlowUtil {
    /**
     * Passed to verifyToken to take over failure reporting; when present, loginCallback is not
     * told of a verification failure.
     */
    public interface ErrorCallback {
        void onError(AbsException e);
    }

    /**
     * Receives the final outcome of a login: the saved User on success, or a code and message on
     * failure.
     */
    public interface LoginCallback {
        void onUserLoggedIn(User user);
        void onLoginFailed(int errorCode, String message);
    }

    /**
     * Created on first call to getInstance.
     */
    private static RegisterFlowUtil instance;
    /**
     * Assigned a new LoginPersonStore on each saveLoginUser call whose user has a non-blank email.
     */
    private LoginPersonStore personDao;
    /**
     * Set by loginWithPassword, read and cleared in completeLogin's background step, so a login
     * from the stored token alone sees it as null.
     */
    private static String pendingEmail;

    private RegisterFlowUtil() {}

    /**
     * Clears cached and login data on a background task, then opens LoginActivity with the login
     * fragment selected, whether or not the clearing threw.
     */
    private void backToLogin(final Activity activity) {
        BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void run(Object o) throws AbsException {
                // Any AbsException thrown by these three steps routes to onFailure, which still
                // closes home and opens the login screen.
                CacheCleaner.clearCache(activity);
                DataResetter.reset();
                LoginHelper.clearLoginData(activity);
            }

            @Override
            public void onFailure(Object o, AbsException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
                HomeMainFragmentActivity.finishInstance();
                Bundle bundle = new Bundle();
                bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
                ActivityIntentTools.startActivity(activity, LoginActivity.class, bundle);
            }

            @Override
            public void onSuccess(Object o) {
                LoadingDialogHelper.getInstance().dismissLoading();
                // Only the success path resets the launcher badge count to zero.
                BadgeShortcutHelper.updateBadge(activity.getApplicationContext(), 0);
                HomeMainFragmentActivity.finishInstance();
                Bundle bundle = new Bundle();
                bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
                if (TextUtils.equals("TS", ""))
                {
                    ImClientManager.getInstance().reconnectMars();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
                else
                    ActivityIntentTools.startActivity(activity, LoginActivity.class, bundle);
            }
        });
    }

    /**
     * Checks the current token with the server; success goes on to completeLogin, and failure is
     * reported to errorCallback when present, otherwise to loginCallback.
     */
    private void verifyToken(final Context context, final LoginCallback loginCallback, final ErrorCallback errorCallback, boolean showProgress, final boolean needHome) {
        // loginWithToken passes false, so the stored-token path opens no dialog here, though both
        // outcomes still dismiss any dialog already showing.
        if (showProgress) {
            LoadingDialogHelper.getInstance().showLoading(context, ResourceUtils.getString(R.string.account_63));
        }
        // The success result is cast to a JSONObject holding the user's data, then passed to
        // completeLogin.
        VerifyCredentialsRequest verifyRequest = new VerifyCredentialsRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                handleJson(json);
            }

            protected void handleJson(JSONObject json) {
                completeLogin(context, json, loginCallback, needHome);
            }

            @Override
            protected void onFailure(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
                // loginWithToken always supplies an ErrorCallback, so on that path the failure
                // reaches loginCallback through the AbsException built here, keeping the network
                // error code and message.
                if (errorCallback != null) {
                    errorCallback.onError(new AbsException(exception.getErrorMessage(), exception, exception.getErrorCode()));
                }
                else if (loginCallback != null) {
                    loginCallback.onLoginFailed(exception.getErrorCode(), exception.getErrorMessage());
                }
            }
        });
        NetworkManager.getInstance().sendRequest(verifyRequest);
    }

    /**
     * Parses and saves the user off the main thread, then on success runs migration, contact sync
     * and after-auth routing before entering home and notifying loginCallback.
     */
    private void completeLogin(final Context context, final JSONObject json, final LoginCallback loginCallback, final boolean needHome) {
        // Carries the parsed user between the background step and the result callbacks
        class UserHolder {
            JSONObject json;
            User user;
        }
        // The same holder object is handed to runInBackground and then to onSuccess, which is how
        // the parsed User reaches the result callbacks.
        UserHolder wrapper = new UserHolder();
        wrapper.json = json;

        ApiCallback<UserHolder> getUserWork = new ApiCallback<UserHolder>(wrapper) {
            @Override
            public void runInBackground(UserHolder arg, Context ctx) throws AbsException {
                arg.user = new User(json);
                // A non-empty photo URL held on Me replaces the profile image that came in the
                // JSON.
                String photoUrl = Me.get().open_photoUrl;
                if (!TextUtils.isEmpty(photoUrl)) {
                    arg.user.profileImageUrl = photoUrl;
                }
                // pendingEmail is the name passed to loginWithPassword; a stored-token login
                // leaves it null, so email and the saved account are kept as they are on that path.
                if (pendingEmail != null) {
                    arg.user.email = pendingEmail;
                    UserPrefs.setUserAccount(pendingEmail);
                }
                // Cleared even when already null, so a later stored-token login cannot pick up a
                // name from an earlier password login.
                pendingEmail = null;
                // The user is written to prefs before AppConfig2 is initialised and given the same
                // user.
                UserPrefs.saveUser(arg.user);
                AppConfig2.init();
                AppConfig2.setUser(arg.user);
                // Only users with an email get a record in the login-person store; saveLoginUser
                // would skip a blank name anyway.
                if (!TextUtil.isEmpty(arg.user.email)) {
                    Logger.i("RegisterFlowUtil", "saveLoginUser data.user.email == " + arg.user.email);
                    saveLoginUser(arg.user);
                }else {
                    Logger.i("RegisterFlowUtil", "data.user.email == null");
                }
            }

            @Override
            public void onSuccess(int code, final UserHolder arg) {
                // The person database is rebuilt before any UI step when a migration is reported
                // as needed.
                if (PersonDbMigration.needsDbMigration()) {
                    PersonDbMigration.rebuildPersonDatabase();
                }
                LoadingDialogHelper.getInstance().dismissLoading();
                Logger.i("RegisterFlowUtil", "HolderUser == " + arg.user.toString());
                // With isNeedClose true, enterHomeIfOffline's condition is false, so this call
                // opens nothing; home is entered later in onAfterAuth.
                getInstance().enterHomeIfOffline(context,true);
                // enterHome and onUserLoggedIn run only after contact sync finishes and the
                // after-auth routing calls back.
                ContactManager.getInstance().syncContacts(new ContactManager.ContactListener() {
                    @Override
                    public void onSyncFinished(boolean loaded) {
                        ActivityIntentTools.runAfterAuth(context, null, new SchemeRouter.AfterAuthCallback() {
                            @Override
                            public void onAfterAuth() {
                                // RESULT_OK is set only when the context is an Activity; other
                                // contexts go straight to enterHome.
                                if (context instanceof Activity)
                                    ((Activity)context).setResult(Activity.RESULT_OK);
                                getInstance().enterHome(context);
                                if (loginCallback != null) {
                                    loginCallback.onUserLoggedIn(arg.user);
                                }
                            }
                        }, needHome ,true);
                    }
                });
            }

            @Override
            public void onFail(int code, UserHolder arg, AbsException exception) {
                // Any background failure is reported as code -1 with a fixed resource message, not
                // the exception's own text.
                LoadingDialogHelper.getInstance().dismissLoading();
                if (loginCallback != null) {
                    String msg = ResourceUtils.getString(R.string.ext_52);
                    loginCallback.onLoginFailed(-1, msg);
                }
            }
        };
        // Queues the work on the shared background executor with the given context.
        BackgroundTask.getInstance().getExecutor().execute(getUserWork, context);
    }

    /**
     * Lazily creates the single instance; later calls return that same object.
     */
    public static RegisterFlowUtil getInstance() {
        if (instance == null) {
            instance = new RegisterFlowUtil();
        }
        return instance;
    }

    /**
     * Shows a loading dialog that backToLogin dismisses once local data has been cleared.
     */
    public void logout(Activity activity) {
        LoadingDialogHelper.getInstance().showLoading(activity,ResourceUtils.getString(R.string.account_62));
        requestLogout(activity);
    }

    /**
     * Success and failure both go to onComplete, so local sign-out and the return to login go
     * ahead even when the server call fails.
     */
    public void requestLogout(final Activity activity) {
        LogoutRequest logout = new LogoutRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void result) {
                onComplete();
            }

            @Override
            protected void onFailure(NetworkException exception) {
                onComplete();
            }

            private void onComplete() {
                // Me's fields are copied into the wrapper before backToLogin clears local data, so
                // modules are notified with the outgoing user's identity.
                UserWrapper userWrapper = new UserWrapper();
                userWrapper.setOpenId(Me.get().openId);
                userWrapper.setOid(Me.get().oId);
                userWrapper.setName(Me.get().name);
                userWrapper.setUserName(Me.get().userName);
                userWrapper.setEmail(Me.get().email);
                userWrapper.setState(153);
                ModuleManager.getInstance().notifyUserChanged(userWrapper);
                backToLogin(activity);
            }
        });
        NetworkManager.getInstance().sendRequest(logout);
    }

    /**
     * The token pair is installed in NetworkManager before verifyToken sends its request, so the
     * verification runs under that token.
     */
    private void loginWithToken(final Context context, String token, String tokenSecret, final LoginCallback loginCallback, final boolean needHome) {
        NetworkManager.getInstance().setTokenWithSecret(token,tokenSecret);
        verifyToken(context, loginCallback, new ErrorCallback() {
            @Override
            public void onError(AbsException e) {
                if (loginCallback != null) {
                    loginCallback.onLoginFailed(e.getStatusCode(), e.getMsg());
                }
            }
        },false,needHome);
    }

    /**
     * Keeps one login-person record per id and name pair by deleting any match before saving. For
     * example, a second login by the same user deletes the stored entry and inserts a fresh one
     * carrying the current profile URL.
     */
    private void saveLoginUser(User data) {
        LoginPersonTemp loginPerson = new LoginPersonTemp();
        loginPerson.id = data.id;
        loginPerson.name = data.email;
        loginPerson.profile = data.profileImageUrl;
        if (!StringUtils2.isBlank(loginPerson.name)) {
            personDao = new LoginPersonStore();
            LoginPersonTemp person = personDao.findPersonByIdAndName(
                    loginPerson.id, loginPerson.name);
            if (person != null) {
                personDao.deletePerson(loginPerson.id, loginPerson.name);
                Logger.i("RegisterFlowUtil", ResourceUtils.getString(R.string.exist_and_del) + loginPerson.name);
            } else
                Logger.i("RegisterFlowUtil", ResourceUtils.getString(R.string.not_exist_and_inset) + loginPerson.name);
            personDao.savePerson(loginPerson);
        }
    }

    /**
     * After a password login, AppConfig2 holds the token pair that handleOauth has just set.
     */
    public void loginWithStoredToken(Context context, LoginCallback loginCallback, boolean needHome) {
        loginWithToken(context, AppConfig2.getToken(), AppConfig2.getTokenSecret(),loginCallback,needHome);
    }

    public void loginWithPassword(final Context context, String name, String password, final LoginCallback loginCallback, final boolean needHome) {
        // A null name or password returns at once without calling loginCallback.
        if(name == null || password == null) return;
        // Stored before the request so that completeLogin can record this name as the user's email
        // and account.
        pendingEmail = name;
        MelvenixDbBuilder.getHelper();
        // The network token pair is reset before the OAuth request; handleOauth later installs the
        // new pair through loginWithStoredToken.
        NetworkManager.getInstance().setTokenWithSecret("","");
        OauthRequest request = new OauthRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                OauthRequest.OauthToken oauthResult = (OauthRequest.OauthToken)result;
                handleOauth(oauthResult);
            }

            protected void handleOauth(OauthRequest.OauthToken result)
            {
                // The new tokens go into prefs and AppConfig2 before loginWithStoredToken reads
                // them back from AppConfig2.
                UserPrefs.saveToken(result.oauthToken,result.tokenSecret);
                AppConfig2.setToken(result.oauthToken);
                AppConfig2.setTokenSecret(result.tokenSecret);
                Logger.d("login","token and tokenSecret updated");
                loginWithStoredToken(context,loginCallback,needHome);
            }

            @Override
            protected void onFailure(NetworkException exception) {
                // An OAuth failure is reported directly, and no token verification is attempted.
                if (loginCallback != null) {
                    loginCallback.onLoginFailed(exception.getErrorCode(), exception.getErrorMessage());
                }
            }
        });
        request.userName = name;
        request.passWord = password;
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Opens the home activity unless DeepLinkLoginHelper reports that it handled the network
     * switch itself.
     */
    public void enterHome(Context context) {
        if(!DeepLinkLoginHelper.getInstance().handleNetworkSwitch(context)){
            ActivityIntentTools.openActivity(context, HomeMainFragmentActivity.class);
        }
    }

    /**
     * Opens home and finishes the current screen only when isNeedClose is false and the home
     * activity is not already running.
     */
    public void enterHomeIfOffline(Context context,boolean isNeedClose) {
        if (!isNeedClose && !ActivityUtils.isHomeActivityRunning(context)) {
            ActivityIntentTools.openActivityAndFinish(context,HomeMainFragmentActivity.class);
        }
    }
}
