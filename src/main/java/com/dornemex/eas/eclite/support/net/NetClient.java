/*
 * Runs a NetRequest/NetResponse pair off the UI thread and delivers the filled response back on
 * the main thread. The Activity-taking path wraps the send in a LoadingTask and consults the
 * static RequestGuard. onBefore may skip the network call, and onAfter turns error codes into
 * dialogs and withholds the caller's callback when it shows one. The Activity-free path skips the
 * guard and all dialogs and reports through onStart, onResult and onCancel. Every public overload
 * forwards to one of these two paths, so their behaviour is decided there.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.support.dialog.CommonDialogs;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.eas.eclite.ui.async.LoadingTask;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.galvonex.common.util.ThreadPoolFactory;
import com.galvonex.guide.GuideActivity;

public class NetClient {

    /**
     * Shared by every executeWithDialog call. The static block replaces NONE with a guard that
     * holds back type -1 requests and maps response error codes to dialogs.
     */
    private static RequestGuard guard;
    static {
        guard = RequestGuard.NONE;
        guard = new RequestGuard() {
            public boolean onBefore(Activity activity, NetRequest request, NetResponse response) {
                // 类型为 -1 的请求不发送，延时后直接返回
                if (request.getType() == -1) {
                    try {
                        // The sleep runs inside doInBackground, so it blocks a worker thread
                        // rather than the UI. After it the response goes back untouched apart from
                        // setType, and onAfter still runs handleError on it.
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                return true;
            }
            public boolean onAfter(Activity activity, NetRequest request, NetResponse response) {
                // The returned value decides whether the caller's callback runs; handleError
                // returns false for codes -1, 1 and 2.
                return handleError(activity, response);
            }
        };

    }

    public static AsyncTask<NetRequest, Integer, NetResponse> executeWithDialog(Activity activity,
                                                                                NetRequest request,
                                                                                NetResponse response,
                                                                                final NetCallback<NetResponse> callback) {

        return executeWithDialog(activity, request, response, callback, null);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> executeWithDialog(Activity activity,
                                                                                NetRequest request,
                                                                                NetResponse response,
                                                                                final NetCallback<NetResponse> callback,
                                                                                LoadingCallback loadingCallback) {
        // The activity, request and response are captured by the task, and the execute argument is
        // not read. AsyncTask.execute uses the default serial executor, so these tasks run one
        // after another, unlike execute3, which uses its own pool.
        AsyncTask<NetRequest, Integer, NetResponse> task = new LoadingTask<NetRequest, Integer, NetResponse>(activity, loadingCallback) {
            @Override
            protected NetResponse doInBackground(NetRequest... params) {
                // The type is copied onto the response before the guard runs, so handleError and
                // callers see it even when onBefore skips the send.
                response.setType(request.getType());
                if (NetClient.guard.onBefore(activity, request, response)){
                    NetRequestSender.send(request, response);
                }
                return response;
            }

            protected void handleResult(NetResponse resp) {
                // Runs LoadingTask's own post-execute step first, so whatever it does happens
                // before any error dialog or callback.
                super.onPostExecute(resp);
                // The callback fires only when onAfter returns true, that is for error codes other
                // than -1, 1 and 2. A null callback is allowed here.
                if (NetClient.guard.onAfter(activity, request, resp)) {
                    if (callback != null) {
                        callback.onResult(resp);
                    }
                }
            }

            @Override
            protected void onPostExecute(NetResponse result) {
                handleResult(result);
            }
        }.execute(request);

        return task;
    }

    @Deprecated
    public static AsyncTask<NetRequest, Integer, NetResponse> execute3(final NetRequest request,
                                                                       final NetResponse response,
                                                                       final NetCallback<NetResponse> callback) {
        // This path has no guard, no loading dialog and no error dialogs. The callback must be
        // non-null, since onStart, onResult and onCancel are called on it unconditionally.
        AsyncTask<NetRequest, Integer, NetResponse> task = new AsyncTask<NetRequest, Integer, NetResponse>() {
            @Override
            protected NetResponse doInBackground(NetRequest... params) {
                response.setType(request.getType());
                NetRequestSender.send(request, response);
                return response;
            }

            protected void onPreExecute() {
                callback.onStart(response);
            }

            protected void handleResult(NetResponse resp) {
                // The finally makes onCancel follow onResult on every completion, even when
                // onResult throws.
                try {
                    callback.onResult(resp);
                } finally {
                    callback.onCancel(resp);
                }
            }

            @Override
            protected void onPostExecute(NetResponse result) {
                handleResult(result);
            }
        };
        // Each call creates an executor through ThreadPoolFactory.newExecutor with the
        // NetInterface-%d name pattern, instead of the default executor used by executeWithDialog.
        task.executeOnExecutor(ThreadPoolFactory.newExecutor("NetInterface-%d"), request);
        return task;
    }

    /**
     * The names callers use for the two paths above: with an Activity the request runs through
     * executeWithDialog (guard and error dialogs), without one through execute3.
     */
    public static AsyncTask<NetRequest, Integer, NetResponse> send(Activity activity, NetRequest request,
                                                                   NetResponse response, NetCallback callback) {
        return executeWithDialog(activity, request, response, callback);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> sendRequest(Activity activity, NetRequest request,
                                                                          NetResponse response, NetCallback callback) {
        return executeWithDialog(activity, request, response, callback);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> sendRequestWithActivity(Activity activity, NetRequest request,
                                                                                      NetResponse response, NetCallback callback) {
        return executeWithDialog(activity, request, response, callback);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> sendAsync(Activity activity, NetRequest request,
                                                                        NetResponse response, NetCallback callback) {
        return executeWithDialog(activity, request, response, callback);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> execute(Activity activity, NetRequest request,
                                                                      NetResponse response, NetCallback callback) {
        return executeWithDialog(activity, request, response, callback);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> execute3(Activity activity, NetRequest request,
                                                                       NetResponse response, NetCallback callback) {
        return executeWithDialog(activity, request, response, callback);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> send(NetRequest request, NetResponse response,
                                                                   NetCallback callback) {
        // The Activity-free overloads all forward to the deprecated execute3, so they keep its
        // onStart/onResult/onCancel contract and never show dialogs.
        return execute3(request, response, callback);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> sendRequest(NetRequest request, NetResponse response,
                                                                          NetCallback callback) {
        return execute3(request, response, callback);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> execute(NetRequest request, NetResponse response,
                                                                      NetCallback callback) {
        return execute3(request, response, callback);
    }

    public static AsyncTask<NetRequest, Integer, NetResponse> executeAsync(NetRequest request, NetResponse response,
                                                                           NetCallback callback) {
        return execute3(request, response, callback);
    }

    /**
     * Maps resp.getErrorCode() to UI and returns whether the caller's callback should run.
     * Example: code 2 on an EMP server or fake message shows a confirm dialog and returns false.
     * Code 2 otherwise falls through to the message dialog, like -1 and 1. Code 0 or any other
     * value returns true with no dialog.
     */
    private static boolean handleError(final Activity activity, final NetResponse resp) {
        switch (resp.getErrorCode()) {
            case 2:
                if (resp.isEMPServerMessage() || resp.isFakeMessage()) {
                    CommonDialogs.showConfirmDialog(activity, resp.getError(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The click clears open-login state first, then picks the next
                                    // screen. With no stored login_user_name it launches the
                                    // guide, otherwise the login screen; the home activity
                                    // instance is finished in both cases.
                                    CacheCleaner.clearOpenLoginState();
                                    if (StringUtils2.isEmpty(EmpAccountManager.getInstance().getString("login_user_name"))) {
                                        GuideActivity.launch(activity, false, false);
                                    } else {
                                        ActivityIntentTools.openLoginWithFragment(activity);
                                    }
                                    HomeMainFragmentActivity.finishInstance();
                                }
                            });
                    return false;
                }
            // Reached directly for -1 and 1 and by fall-through from 2. A blank error text is
            // replaced by the no-network string.
            case -1:
            case 1:
                String errorMsg = resp.getError();
                CommonDialogs.showMessageDialog(activity, StringUtils2.isBlank(errorMsg) ? ResourceUtils.getString2(R.string.request_no_network_1) : errorMsg);
                return false;
            default:
                return true;
        }
    }

}
