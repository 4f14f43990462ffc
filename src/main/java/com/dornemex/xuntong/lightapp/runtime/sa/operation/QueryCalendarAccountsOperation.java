/*
 * Answers a JavaScript request for the device calendar accounts. handle marks the response
 * pending, resets a shared agenda error type in StartupSettings and asks PermissionManager for
 * READ_CALENDAR. When the permission is granted, the account list and the error type read after
 * fetching it go to handleResult, which turns them into a JSON payload or an error code. When it
 * is denied, error type 5 is reported and a permission dialog is shown.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionManager;
import com.galvonex.agenda.AgendaAccountManager;
import com.galvonex.agenda.util.AgendaJsonMapper;
import com.galvonex.agenda.model.AccountListBean;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCalendarAccountsOperation extends BaseJsOperation {
    public QueryCalendarAccountsOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        response.setPending(true);
        // Resetting to 0 first stops a stale value from an earlier call from turning this request
        // into an error.
        StartupSettings.setAgendaErrorType(0);
        PermissionManager.getInstance().requestPermissions(mActivity, 0, new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {
                Logger.d("AgendaQueryAccounts", "fetch read calendar permission success.");
                AccountListBean accountListBean = AgendaAccountManager.getInstance().getAccountList();
                // The error type is read after getAccountList, and that value, not the returned
                // bean, decides between success and failure.
                int errorType = StartupSettings.getAgendaErrorType();
                handleResult(response, accountListBean, errorType);
            }

            @Override
            public void onDenied() {
                Logger.d("AgendaQueryAccounts", "fetch read calendar permission fail.");
                // Denial is also stored as 5, so later readers of the setting see the same value
                // that is passed to handleResult.
                StartupSettings.setAgendaErrorType(5);
                handleResult(response, null, 5);
                showPermissionDeniedDialog();
            }
        }, Manifest.permission.READ_CALENDAR);
    }

    private void handleResult(JsResponse response, AccountListBean accountListBean, int errorType) {
        // Mapping: 0 or below gives the account JSON; 1 to 4 give error 16301; 5 and above give
        // 16302 with a different message. For example, a denial passes 5 and yields 16302.
        if (errorType <= 0) {
            try {
                JSONObject accountListJson = AgendaJsonMapper.toJson(accountListBean);
                response.setData(accountListJson);
                response.setSuccess(true);
                response.sendResult();
                Logger.d("AgendaQueryAccounts", "获取到日历账户的json为:" + accountListJson.toString());
                return;
            } catch (JSONException e) {
                response.setSuccess(false);
                response.setErrorCode(16301);
                response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            }
        } else {
            response.setSuccess(false);
            if (errorType < 5) {
                response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
                response.setErrorCode(16301);
            } else {
                response.setError(ResourceUtils.getString2(R.string.js_bridge_20));
                response.setErrorCode(16302);
            }
        }
        response.sendResult();
    }

    private void showPermissionDeniedDialog() {
        // Skipped when the Activity is finishing; the dialog is built inside runOnUiThread because
        // the permission callback may not be on the UI thread.
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The click listener is empty, so the dialog only informs the user.
                    PermissionUtils.showPermissionDialog(mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, ResourceUtils.getString2(R.string.js_bridge_20));
                }
            });
        }
    }
}
