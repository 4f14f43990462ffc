/*
 * Shows a confirmation screen for a scanned login URL, which arrives in the "result" intent extra,
 * and posts a ScanLoginSuccessRequest to that URL once the user confirms. onCreate sets the layout
 * and then runs initViews before initListeners, because the listeners are attached to buttons that
 * initViews looks up, and the submit handler reads result. The loading dialog is driven only
 * through mHandler, with message 16 to show it and message 17 to dismiss it. The click handler and
 * both network callbacks share mHandler. Every outcome after submit, whether success, error,
 * unrecognised URL or exception, ends by finishing the activity.
 */
package com.galvonex.scan;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StrUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.dornemex.eas.eclite.ui.utils.AesUtils;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.HashMap;

public class ScanActivity extends SwipeBackActivity{

    private Button mSubmitBtn;
    private Button mCancelBtn;
    private TextView mContentText;
    /**
     * Non-null only between a message 16 and the next message 17, and only mHandler touches it.
     */
    private V9LoadingDialog mLoadingDialog;
    /**
     * The scanned URL, read once in initViews; the submit handler uses it both to choose the
     * parameters and as the request URL.
     */
    private String result;
    private Response.ResponseCallback<Integer> mListener;
    /**
     * Message 16 creates the dialog the first time it is needed and then shows it; 17 dismisses it
     * and clears the field, so the next 16 builds a new one. An exception while doing this is
     * logged, not thrown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 16:
                        if (mLoadingDialog == null) {
                            mLoadingDialog = DialogUtils.createLoadingDialog(ScanActivity.this, ResourceUtils.getString(R.string.ext_256));
                        }

                        mLoadingDialog.show();
                        break;
                    case 17:
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.d(this.getClass().getName(), "Handler Exception");
            }
        }
    };

    private void initListeners() {
        // Both callbacks send message 17 to dismiss the dialog, show a toast and close the screen;
        // they differ only in which toast string is shown.
        mListener = new Response.ResponseCallback<Integer>() {

            @Override
            protected void onError(NetworkException exception) {
                mHandler.obtainMessage(17).sendToTarget();
                ToastUtils2.show(getApplicationContext(), ResourceUtils.getString(R.string.toast_4));
                ScanActivity.this.finish();
            }

            @Override
            protected void onSuccess(Integer integer) {
                ToastUtils2.show(getApplicationContext(), ResourceUtils.getString(R.string.toast_90));
                mHandler.obtainMessage(17).sendToTarget();
                ScanActivity.this.finish();
            }

        };
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    mHandler.obtainMessage(16).sendToTarget();

                    HashMap<String, String> params;
                    // The login-host test runs before isOwnHost, so a URL that passes both gets
                    // the signed parameters, not the open token.
                    if (isQrLoginUrl(result)) {
                        params = new HashMap<String, String>();
                        params.put("client", "xt");
                        String userName = Me.get().oId;
                        params.put("userName", userName);
                        // The token is the lowercase MD5 hex of oId, then "xt", then a fixed salt;
                        // an oId of "u1" signs the string "u1xt" followed by the salt.
                        String sign = String.format("%s%s%s", userName, "xt", "YOUR_TOKEN_SALT");
                        params.put("token", Md5Utils.encryptMD5ToString(sign).toLowerCase());
                        params.put("dc", "1");
                        sendScanLogin(result, params);//result is url
                    } else if (StrUtils.isOwnHost(result)) {
                        // The user name is AES-encrypted with a fixed key and sent as "3gNo",
                        // alongside type 2 and the open token.
                        String ns = AesUtils.encrypt(
                                EmpAccount.getInstance().getUserName(), "YOUR_ENCRYPT_KEY");

                        params = new HashMap<String, String>();
                        params.put("type", "2");
                        params.put("3gNo", ns);
                        params.put("token", EmpAccountManager.getInstance().getOpenToken());
                        sendScanLogin(result, params);//result is url
                    } else {
                        // the open token and the user name go to the app's own server only
                        mHandler.obtainMessage(17).sendToTarget();
                        ToastUtils2.show(getApplicationContext(), ResourceUtils.getString(R.string.toast_4));
                        ScanActivity.this.finish();
                    }
                } catch (Exception e) {
                    Logger.e("ScanActivity", e.getMessage(), e);
                    mHandler.obtainMessage(17).sendToTarget();
                    ScanActivity.this.finish();
                }
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScanActivity.this.finish();
            }
        });
    }

    /**
     * True only for a non-null URL whose host equals the fixed login host, ignoring case, and
     * whose path starts with "/qrcode": "/qrcode/abc" on that host passes, while "/login" or
     * another host fails. ScanLoginSuccessRequest and ScanSuccessUtil also call it, so a change
     * here also changes their header and routing choices.
     */
    static boolean isQrLoginUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "login.account.example".equalsIgnoreCase(uri.getHost())
                && path != null && path.startsWith("/qrcode");
    }

    /**
     * The request reports through mListener, so the outcome arrives asynchronously after
     * NetworkManager runs the queued request.
     */
    private void sendScanLogin(String main, HashMap<String, String> param) {
        ScanLoginSuccessRequest request = new ScanLoginSuccessRequest(main, mListener);
        request.setParameter(param);
        NetworkManager.getInstance().enqueue(request);
    }

    private void initViews() {
        mSubmitBtn = (Button) findViewById(R.id.web_pager_submit);
        mCancelBtn = (Button) findViewById(R.id.web_pager_cancel);
        mContentText = (TextView) findViewById(R.id.web_pager_text);
        // A missing extra leaves result null; isQrLoginUrl returns false for null, so the generic
        // texts stay.
        result = getIntent().getStringExtra("result");
        // For login-host URLs this replaces the title, body text and submit label.
        if (isQrLoginUrl(result)) {
            mTitleBar.setTopTitle(ResourceUtils.getString(R.string.login_mykingdee));
            mContentText.setText(getResources().getString(R.string.scan_web_pager_mykingdee_txt));
            mSubmitBtn.setText(R.string.scan_web_pager_submit_kingdee);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Sets the generic title, hides the right title-bar button and makes the top-left button
        // close the screen.
        mTitleBar.setTopTitle(ResourceUtils.getString(R.string.login_yzj_web));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScanActivity.this.finish();
            }
        });
    }

    /**
     * Every exit from this screen goes through finish, so each one plays the same exit animation,
     * which is set right after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scan_web_page);
        initActionBar(this);
        initViews();
        initListeners();
    }

    /**
     * Drops any queued show or dismiss messages so that none runs after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeMessages(17);
            mHandler.removeMessages(16);
        }
    }

}
