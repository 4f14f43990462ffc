/*
 * Verifies the user before handing a page a ticket for the given light app. handle runs on the UI
 * thread. touchID with fingerprint enabled shows a fingerprint dialog; otherwise the type falls
 * back to password. ignoreYzjPwd then ends with a failure, while password and gesture both open a
 * password dialog. A matching fingerprint or password leads to fetchTicket, which shows a progress
 * dialog, requests the ticket and returns it as {"ticket": ...}. Codes are 13400 for cancel, 13401
 * for a wrong password, 13402 for a failed ticket request and 13403 when ignoreYzjPwd blocks the
 * password route.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.user.security.PasswordChecker;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.net.message.mcloud.GetTicketRequest;
import com.dornemex.emp.net.message.mcloud.GetTicketResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.dialog.MyDialogBtnNormal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证用户身份
 *
 */
public class VerifyIdentityOperation extends BaseJsOperation {

  /**
   * Created on each fetchTicket call and dismissed when the ticket response arrives.
   */
  private ProgressDialog progressDialog;
  /**
   * Kept in a field so the cancel button can stop the identification started later in the same
   * run.
   */
  private FingerprintIdentify fingerprintIdentify;

  public VerifyIdentityOperation(Activity activity) {
    super(activity);
  }

  private void fetchTicket(String appId, final JsResponse resp) {
    progressDialog = new ProgressDialog(mActivity);
    progressDialog.setMessage(ResourceUtils.getString(R.string.checkding));
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();

    GetTicketRequest ticketRequest = new GetTicketRequest();
    ticketRequest.setAppid(appId);
    // The progress dialog stays up until handleResponse runs for the ticket request.
    NetClient.execute(ticketRequest, new GetTicketResponse(), new NetCallback() {
      @Override
      public void onResult(Object rsp) {
        handleResponse((NetResponse) rsp);
      }

      public void handleResponse(NetResponse rsp) {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }

        // On success only the data is set before sending; a JSON error turns the outcome into a
        // ticket_error failure with no code.
        if (rsp.isOk()) {
          try {
            String ticket = ((GetTicketResponse) rsp).getTicket();
            JSONObject data = new JSONObject();
            data.put("ticket", ticket);
            resp.setData(data);
            resp.sendResult();
          } catch (JSONException e) {
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString(R.string.ticket_error));
            resp.sendResult();
          }
        } else {
          resp.setSuccess(false);
          resp.setErrorCode(13402);// 获取ticket失败
          resp.setError(ResourceUtils.getString(R.string.get_ticket_fail));
          resp.sendResult();
        }
      }
    });
  }

  @Override
  public void handle(final BridgeRequest request, final JsResponse resp) throws Exception {
    // The result comes from dialogs and network callbacks, so the response stays pending until one
    // of them sends it.
    resp.setPending(true);

    // Every path shows a dialog, so the whole check runs on the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        JSONObject params = request.getParams();
        if (params == null) {
          resp.setSuccess(false);
          resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
          resp.sendResult();
          return;
        }
        /*
         * type 取值: password、gesture、touchID
         */
        String type = params.optString("type");
        final String lightAppId = params.optString("lightAppId");
        String prompt = params.optString("prompt");
        // Defaults to false; when true the password dialog is never shown.
        boolean ignoreYzjPwd = params.optBoolean("ignoreYzjPwd", false);

        // 首先验证指纹功能是否打开
        if ("touchID".equals(type)) {
          fingerprintIdentify = new FingerprintIdentify(mActivity.getApplicationContext());
          fingerprintIdentify.init();
          // The fingerprint route applies only when the device reports it enabled; otherwise type
          // becomes password and falls through.
          if (fingerprintIdentify.isFingerprintEnable()) {
            String fp_info = ResourceUtils.getString(R.string.fp_start);
            if (!TextUtils.isEmpty(prompt)) {
              // A page prompt "Confirm payment" becomes "Confirm payment," followed by the
              // fingerprint hint string.
              prompt += ("," + fp_info);
            } else {
              prompt = fp_info;
            }
            // The button here cancels: it stops identification and reports code 13400.
            final MyDialogBtnNormal fingerprintDialog = (MyDialogBtnNormal)DialogUtils.showNormalDialog(mActivity, R.drawable.ic_fp_40px,
                prompt,
                ResourceUtils.getString(R.string.ext_580),
                new MyDialogBase.ButtonClickListener() {
                  @Override
                  public void onBtnClick(View view) {
                    fingerprintIdentify.cancelIdentify();
                    ActivityUtils.hideSoftKeyboard(mActivity);
                    resp.setSuccess(false);
                    resp.setErrorCode(13400);// 用户取消了身份验证
                    resp.setError(ResourceUtils.getString(R.string.user_cancel_check));
                    resp.sendResult();
                  }
                }, false, false);
            fingerprintDialog.show();
            // onNotMatch shows the retry count the library reports. onFailed and a locked device
            // only change the dialog text and leave the response pending.
            fingerprintIdentify.startIdentify(3, new com.wei.android.lib.fingerprintidentify.base.BaseFingerprint.IdentifyListener() {
              @Override
              public void onFailed(boolean failed) {
                fingerprintDialog.setContent(ResourceUtils.getString(R.string.fp_failed));
              }

              @Override
              public void onSucceed() {
                if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                  fingerprintDialog.cancel();
                }
                fetchTicket(lightAppId, resp);
              }

              @Override
              public void onNotMatch(int retryLeft) {
                fingerprintDialog.setContent(ResourceUtils.formatString(R.string.fp_not_match, retryLeft));
              }

              @Override
              public void onStartFailedByDeviceLocked() {
                fingerprintDialog.setContent(ResourceUtils.getString(R.string.fp_start_failed));
              }
            });
            // Returns so the password branch below is skipped; the response is sent from the
            // fingerprint callbacks.
            return;
          } else {
            // fp is closed,使用密码验证
            type = "password";
          }
        }

        // 不使用轻应用输入密码进行验证
        if (ignoreYzjPwd) {
          resp.setSuccess(false);
          resp.setErrorCode(13403);// 没有设置指纹功能
          resp.setError(ResourceUtils.getString(R.string.fp_no_support));
          resp.sendResult();
          return;
        }

        // gesture is handled the same way as password.
        if ("password".equals(type) || "gesture".equals(type)) {
          String inputPrompt = ResourceUtils.getString(R.string.input_yzj_pwd);
          if (!TextUtils.isEmpty(prompt)) {
            // A page prompt, when given, is put before the password hint, joined by a comma.
            inputPrompt = prompt + "," + inputPrompt;
          }
          DialogUtils.showEditDialog(mActivity,
              "",
              inputPrompt,
              "",
              ResourceUtils.getString(R.string.ext_580),
              new MyDialogBase.ButtonClickListener() {
                @Override
                public void onBtnClick(View view) {
                  ActivityUtils.hideSoftKeyboard(mActivity);
                  resp.setSuccess(false);
                  resp.setErrorCode(13400);// 用户取消了身份验证
                  resp.setError(ResourceUtils.getString(R.string.user_cancel_check));
                  resp.sendResult();
                }
              }, ResourceUtils.getString(R.string.btn_dialog_ok),
              new MyDialogBase.ButtonClickListener() {
                @Override
                public void onBtnClick(View view) {
                  // The entered text is read from the clicked view's tag and checked with
                  // PasswordChecker.
                  String pwd = (String) view.getTag();
                  ActivityUtils.hideSoftKeyboard(mActivity);
                  if (PasswordChecker.matches(pwd)) {
                    fetchTicket(lightAppId, resp);
                  } else {
                    resp.setSuccess(false);
                    resp.setErrorCode(13401);// 密码错误
                    resp.setError(ResourceUtils.getString(R.string.pwd_check_error));
                    resp.sendResult();
                  }
                }
              }).show();
        } else {
          // Any other type value, including a missing one, fails with the generic bridge error.
          resp.setSuccess(false);
          resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
          resp.sendResult();
        }
      }
    });
  }
}
