/*
 * Shows the cast privacy agreement in a web view with agree and refuse buttons. Agreeing records
 * consent through CastManager, opens casting and closes the screen. Refusing only closes it.
 */
package com.galvonex.cast2;

import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.cast.CastManager;
import com.galvonex.web.view.SampleWebView;
import com.galvonex.web.view.WebViewHost;

public class CastPrivacyActivity extends SwipeBackActivity {

    private WebViewHost webControl;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.cast_privacy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_act_privacy);
        initStatusBar(this);
        SampleWebView sampleWebView = findViewById(R.id.cast_act_privacy_wv);
        webControl=sampleWebView.getWebControl();

        // The relative page path is turned into a full URL by UrlUtils.buildUrl.
        webControl.getWebView().loadUrl(UrlUtils.buildUrl("/public/agreement/leboprivacy.html"));

        findViewById(R.id.cast_act_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is recorded before openCast is called.
                CastManager.getInstance().agreePrivacy();
                CastManager.getInstance().openCast(CastPrivacyActivity.this);
                finish();
            }
        });
        findViewById(R.id.cast_act_privacy_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webControl is set in onCreate and released here.
        webControl.onDestroy();
    }
}
