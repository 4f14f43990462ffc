/*
 * Shows a user-agreement page in a web view and holds the user there until they agree or disagree.
 * The protocol info comes from the "userProtocolInfo" intent extra, and the screen closes at once
 * if that extra is missing. Agreeing sends a request carrying the protocol id. On success the
 * current date is saved as the agreement check date and the screen closes; on failure it closes
 * and shows the error message. Disagreeing starts the home screen with an "exit" extra, and the
 * back key does nothing.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.domain.UserProtocolInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SetUserProtocolRequest;
import com.galvonex.web.view.SampleWebView;

/**
 * 用户协议详情
 */

public class AgreementActivity extends SwipeBackActivity {

    private SampleWebView webView;
    private UserProtocolInfo protocolInfo;

    private void loadProtocolUrl() {
        protocolInfo = (UserProtocolInfo) getIntent().getSerializableExtra("userProtocolInfo");
        if (protocolInfo == null) {
            finish();
            return;
        }
        webView.getWebControl().getWebView().loadUrl(protocolInfo.protocolUrl);
    }

    private void initWebView() {
        webView = findViewById(R.id.wv_simple_webview);
    }

    private void initButtons() {
        findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AgreementActivity.this, HomeMainFragmentActivity.class);
                // Disagreeing does not finish this activity itself; it only starts the home screen
                // with this flag set.
                intent.putExtra("exit", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is dismissed in both callbacks, so it does not outlive the
                // request.
                LoadingDialogHelper.getInstance().showLoadingMessage(AgreementActivity.this, "");
                SetUserProtocolRequest request = new SetUserProtocolRequest(new Response.ResponseCallback<Void>() {
                    @Override
                    protected void onFail(NetworkException e) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        // A failure still closes the screen, but without saving the check date.
                        finish();
                        ToastUtils2.show(AgreementActivity.this, e.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Void aVoid) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        TeamPrefs.setAgreementCheckDate(DateUtil.currentDate());
                        finish();
                    }
                });
                // Relies on protocolInfo having been set by loadProtocolUrl during onCreate.
                request.setProtocolId(protocolInfo.protocolId);
                NetworkManager.getInstance().enqueue(request);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agreement_detail);
        // Order matters: the web view must be looked up before loadProtocolUrl loads the page into
        // it.
        initWebView();
        initButtons();
        loadProtocolUrl();
    }

    @Override
    public void onBackPressed() {
    }  //禁止返回

    @Override
    public void finish() {
        super.finish();
        // Every way out goes through finish, so this transition applies to all of them.
        overridePendingTransition(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
    }
}
