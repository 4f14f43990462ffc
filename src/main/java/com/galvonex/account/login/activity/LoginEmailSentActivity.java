/*
 * Shows that an email was sent and lets the user resend it or continue. The address comes from the
 * intent and fills the hint text. Part of the resend text is made clickable, and a tap sends a
 * resend request through the static sendVerificationEmail. The next button returns the address to
 * the caller with RESULT_OK, and every close uses a slide-out animation.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.emp.net.message.mcloud.ResendEmailRequest;
import com.galvonex.utils.dialog.DialogUtils;

/**
 * 邮件已发送界面
 */
public class LoginEmailSentActivity extends MelveNixFragmentActivity {

    private Button nextButton;
    private TextView hintView;
    private TextView resendView;

    /**
     * Read from the login_sent_email extra in onCreate before initViews, which needs it for the
     * hint text; it stays null if the extra is absent.
     */
    private String  email;
    private Activity mAct;

    /**
     * Static so it can be called with any activity as well as from the resend link. An OK response
     * brings up a confirm dialog that includes the address; otherwise the response's error is
     * shown as a toast.
     */
    public static void sendVerificationEmail(final Activity act, final String email){
        ResendEmailRequest request = new ResendEmailRequest();
        request.email = email;
        NetClient.send(act, request, new AddOrgMembersResponse(), new NetCallback() {
            @Override
            public void onResult(Object msg) {
                handleResponse((NetResponse)msg);
            }

            public void handleResponse(NetResponse response) {
                if (!response.isOk()) {
                    ToastUtils.showMessage(act, response.getError());
                }else{
                    DialogUtils.showConfirmDialog(act,
                            ResourceUtils.getString(R.string.account_40),
                            ResourceUtils.getFormattedString(R.string.account_41, email),
                            ResourceUtils.getString(R.string.btn_dialog_ok), null);
                }
            }
        });
    }

    protected void initViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        hintView = (TextView) findViewById(R.id.tv_hint);
        resendView = (TextView)findViewById(R.id.tv_resend_email);

        if (email != null) {
            hintView.setText(ResourceUtils.getFormattedString(R.string.account_42,email));
        }

        String resend = resendView.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(resend);
        // The clickable range is the resend_sure string found inside the view's own text. For
        // example, if it starts at index 14 and is 6 characters long, the span covers 14 up to 20,
        // exclusive. If the text lacks it, indexOf returns -1 and the view keeps its plain text.
        int start = resend.indexOf(ResourceUtils.getString(R.string.dialog_resend_sure));
        int end = start + ResourceUtils.getString(R.string.dialog_resend_sure).length();
        if (start >= 0 && end > 0) {
            UrlClickableSpan.SpanClickListener resendSureListener = new UrlClickableSpan.SpanClickListener() {
                @Override
                public void onClick(String url) {
                    // The url passed to the listener is ignored; a click always resends to the
                    // address this screen was opened with.
                    LoginEmailSentActivity.sendVerificationEmail(mAct, email);
                }
            };
            UrlClickableSpan span = new UrlClickableSpan(resend,getResources().getColor(R.color.high_text_color),resendSureListener);
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what delivers taps to the clickable span; without it the span
            // is drawn but never receives clicks.
            resendView.setMovementMethod(LinkMovementMethod.getInstance());
            resendView.setText(builder);
        }
    }

    protected void initListeners() {
        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("extra_email", LoginEmailSentActivity.this.email);
                // The caller receives the address back under "extra_email".
                LoginEmailSentActivity.this.setResult(Activity.RESULT_OK, data);
                LoginEmailSentActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        // The exit animation is applied after super.finish so that it replaces the default
        // transition for this close.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login_email_sent);
        email = getIntent().getStringExtra("login_sent_email");
        // mAct is assigned before initViews, whose span listener passes it to
        // sendVerificationEmail.
        mAct = this;
        initActionBar(this);
        initViews();
        initListeners();
        // The title bar is emptied and made transparent after initActionBar has set it up, leaving
        // only a back icon.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark,"");
        titleBar.setTopTitle("");
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
    }

}
