/*
 * Launches a mini program through SharedUtil for the host activity and, only if that call reports
 * success, listens on the local broadcast bus for a launchMiniprogram result. The result becomes a
 * success flag, a JSON-wrapped result string and an error message passed to host.onInvoiceResult.
 * The receiver is registered by start, which saveLaunchState calls, and removed either by the
 * first broadcast it receives or by onRelease, so each launch waits for one result. Register and
 * unregister steps are skipped while the host has no activity.
 */
package com.galvonex.assistant.miniprogram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.assistant.AssistantHost;
import com.galvonex.utils.dialog.DialogUtils;

import org.json.JSONObject;

/**
 * 启动小程序，并接收小程序启动结果的广播
 */
public class MiniprogramLauncher {
    private static final String TAG = "a";
    /**
     * Supplies the activity for the broadcast manager and SharedUtil and receives the launch
     * result; the activity is read from it at each call, never cached here.
     */
    private AssistantHost host;

    public MiniprogramLauncher(AssistantHost host) {
        this.host = host;
    }

    /**
     * Registers the receiver for the launchMiniprogram action only; with no activity nothing is
     * registered and no result will reach the host.
     */
    private void registerLaunchReceiver() {
        if (host.getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.galvonex.bridge.launchMiniprogram");
            LocalBroadcastManager.getInstance(host.getActivity()).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Runs from both onReceive and onRelease, on the activity's LocalBroadcastManager instance.
     */
    private void unregisterLaunchReceiver() {
        if (host.getActivity() != null) {
            LocalBroadcastManager.getInstance(host.getActivity()).unregisterReceiver(receiver);
        }
    }

    /**
     * Begins waiting for the result broadcast; saveLaunchState calls this only after a successful
     * launch call.
     */
    public void start() {
        registerLaunchReceiver();
    }

    /**
     * Kept as a field so register and unregister act on the same instance.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering before dispatching makes this one-shot: a later launch needs another
            // start call to hear its result.
            unregisterLaunchReceiver();
            dispatchLaunchResult(intent);
        }
    };

    /**
     * Reads isSuccess (false when absent), errorMsg and launchMiniProgramResult and hands them to
     * the host; a null intent or another action is dropped without calling the host.
     */
    private void dispatchLaunchResult(Intent intent) {
        if (intent != null && "com.galvonex.bridge.launchMiniprogram".equals(intent.getAction())) {
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            String error = intent.getStringExtra("errorMsg");
            // Example: a result of abc becomes {"extraData":"abc"}, while a missing or empty
            // result becomes the empty string, not null.
            String extraData = wrapExtraData(intent.getStringExtra("launchMiniProgramResult"));
            host.onInvoiceResult(isSuccess, extraData, error);
        }
    }

    /**
     * Gives the host either a JSON object string with the raw result under extraData or the empty
     * string; a JSON error also yields the empty string.
     */
    private String wrapExtraData(String launchResult) {
        if (!TextUtils.isEmpty(launchResult)) {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("extraData", launchResult);
                return jObj.toString();
            } catch (Exception e) {
                //ignore
            }
        }
        return "";
    }


    /**
     * Does nothing when DialogUtils judges the host activity invalid. Note that SharedUtil takes
     * launParams before clientId. On failure a toast is shown and no receiver is registered.
     */
    public void saveLaunchState(int appType, String clientId, String launParams) {
        if (DialogUtils.isActivityInvalid(host.getActivity())) {
            return;
        }
        SharedUtil sharedUtil = new SharedUtil(host.getActivity());
        boolean success = sharedUtil.launchMiniProgram(appType, launParams, clientId);
        if (!success) {
            ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.toast_56);
        } else {
            start();
        }
    }

    /**
     * Call when the host goes away so a receiver still waiting for a result is not left
     * registered.
     */
    public void onRelease() {
        unregisterLaunchReceiver();
    }
}
