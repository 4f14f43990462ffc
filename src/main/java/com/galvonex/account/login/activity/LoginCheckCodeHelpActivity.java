/*
 * Shows help for a user who has not received a verification code, with a button that offers to
 * call the first service phone number. Tapping the button logs an analytics event and opens a
 * two-button dialog showing that number. Cancel only logs another event. Dial logs and then calls
 * PhoneDialer.dial with the same number.
 */
package com.galvonex.account.login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.ServiceConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class LoginCheckCodeHelpActivity extends SwipeBackActivity {

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_login_checkconde_text8);

    }

    TextView helpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_checkcode_help);
        initActionBar(this);
        // The view must exist in activity_login_checkcode_help, or setting the listener below
        // fails with a null pointer.
        helpButton = (TextView) findViewById(R.id.login_checkcode_help_btn);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("reg_noVerificationCodePage_contact_click");
                // Index 0 of SERVICE_PHONES is used both as the dialog text and as the number
                // dialled, so the user calls exactly the number they were shown.
                DialogUtils.showTwoButtonDialog(LoginCheckCodeHelpActivity.this, null, ServiceConfig.SERVICE_PHONES[0],
                        ResourceUtils.getString(R.string.cancel), new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View view) {
                                AnalyticsUtils.trackEvent("reg_ServicePhonePop_cancel");
                            }
                        }, ResourceUtils.getString(R.string.contact_login_checkconde_dail), new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View view) {
                                AnalyticsUtils.trackEvent("reg_ServicePhonePop_play");
                                PhoneDialer.dial(LoginCheckCodeHelpActivity.this, ServiceConfig.SERVICE_PHONES[0]);
                            }
                        });

            }
        });
    }
}
