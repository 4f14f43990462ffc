/*
 * Shared base for the login screens. It holds the presenter, the account and password that
 * subclasses fill in, and a Bundle of page arguments passed to follow-up screens.
 * onActivityCreated reads the launching intent into these fields. Subclasses call initThirdLogin
 * to wire up the WeChat, "more" and help entries. loginTypes starts with five methods, and each
 * setLoginType call removes one, so the "more" dialog lists what remains. The LoginView2 callbacks
 * have defaults: a submitted phone forwards to onVerifyCodeSent, and an error message is shown as
 * a toast.
 */
package com.galvonex.account.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.LoginForgetPasswordActivity;
import com.galvonex.account.login.auth.WechatLoginHelper;
import com.galvonex.account.login.presenter.LoginPresenter;
import com.galvonex.account.login.presenter.LoginView2;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 登录界面父fragment
 */
public abstract class LoginBaseFragment extends KDBaseFragment implements LoginView2 {

    protected LoginPresenter presenter;
    protected String countryName;
    protected String phoneNumber = "";// 登录账号
    protected String password = "";// 登录密码
    protected String action = "";
    protected int fromWhere = 0;//登录界面来源
    protected String activeToken;
    /**
     * readIntentExtras replaces this with the launching intent's extras when they exist, so later
     * puts add to those values.
     */
    protected Bundle pageArgs = new Bundle();//用于跳转的Bundle值

    protected LinearLayout thirdLoginLayout;//第三方登录布局
    protected View weChatView, moreView;//第三方登录方式
    protected TextView problemView;//登录问题

    WechatLoginHelper.AuthTask authTask;

    private DialogBottom helpDialog = null;

    /**
     * MORE is not in the list; these are the choices passed to the switch-login dialog.
     */
    private List<LoginType> loginTypes = new ArrayList<>(Arrays.asList(LoginType.WE_CHAT, LoginType.PHONE, LoginType.EMAIL, LoginType.WPS, LoginType.JIND_DOU_YUN));

    public void setLoginType(LoginType type) {
        // Removes the first matching entry; a type already removed leaves the list unchanged.
        loginTypes.remove(type);
    }

    enum LoginType {
        /**
         * Each constant carries a numeric code, with MORE set to 0.
         */
        WE_CHAT(1), PHONE(2), EMAIL(3), WPS(4), JIND_DOU_YUN(5), MORE(0);

        int code;

        LoginType(int code) {
            this.code = code;
        }
    }

    /**
     * 显示帮助对话框
     */
    protected void showHelpDialog() {
        // The first call builds the dialog with three rows and shows it through showResIds; later
        // calls reuse that instance, so the listener and the rows are set only once.
        if (helpDialog == null) {
            helpDialog = new DialogBottom(mActivity);
            List<Integer> resIds = new ArrayList<>();

            resIds.add(R.string.problem_with_phone);
            resIds.add(R.string.problem_with_email);
            resIds.add(R.string.btn_dialog_cancel);

            helpDialog.showResIds(resIds, new DialogBottom.ResIdSelectListener() {
                @Override
                public void onResIdSelected(int resId) {
                    helpDialog.dismiss();
                    switch (resId) {
                        case R.string.problem_with_phone:
                            AnalyticsUtils.traceEvent("login_help_tap", "phone");
                            // Phone problems open the registration screen with the login-forget
                            // flag and empty phone arguments.
                            pageArgs.putBoolean("isLoginForget", true);
                            pageArgs.putString("fromWhere", "");
                            pageArgs.putString("extra_phone_no", "");
                            ActivityIntentTools.openActivityWithBundle(mActivity, ECRegisterRealActivity.class, pageArgs);
                            mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
                            break;
                        case R.string.problem_with_email:
                            AnalyticsUtils.traceEvent("login_help_tap", "email");
                            pageArgs.putBoolean("extra_phone_forget", false);
                            pageArgs.putString("extra_phone_no", null);
                            Intent intent = new Intent();
                            intent.setClass(mActivity, LoginForgetPasswordActivity.class);
                            intent.putExtras(pageArgs);
                            // Started from the fragment with request code 2, so the result returns
                            // to this fragment's onActivityResult, where a subclass can prefill
                            // the email.
                            startActivityForResult(intent, 2);
                            mActivity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
                            break;
                    }
                }
            });
        } else {
            helpDialog.show();
        }

    }

    /**
     * 初始化第三方登录方式和登录问题入口，第三方登录布局隐藏
     */
    protected void initThirdLogin(boolean isShowProblem, View v) {
        thirdLoginLayout = (LinearLayout) v.findViewById(R.id.ll_third_login);
        thirdLoginLayout.setVisibility(View.GONE);
        thirdLoginLayout.setVisibility(View.GONE);

        weChatView = v.findViewById(R.id.iv_weixin);
        moreView = v.findViewById(R.id.tv_more);

        moreView.setOnClickListener(onMoreClickListener);

        weChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.traceEvent("reg_login_WeChat");
                authTask = WechatLoginHelper.getInstance().createAuthTask(1);

                // The auth result is requested only if registering the task with the activity
                // succeeds.
                if (authTask.register(mActivity)) {
                    authTask.getResult();
                }
            }
        });

        problemView = (TextView) v.findViewById(R.id.tv_problem);
        // The help entry is optional in the layout, so it is wired only when present.
        if (problemView != null) {
            problemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        }
    }

    private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_more:
                    // The fragment manager is null when the fragment is detached, and then the
                    // dialog is skipped.
                    if (getFragmentManager() != null) {
                        SwitchLoginDialogFragment.Companion.newInstance().setSource(loginTypes).show(getFragmentManager(), SwitchLoginDialogFragment.Companion.getTAG());
                    }
                    break;
            }
        }
    };

    /**
     * 获取传过来的数据
     *
     * @param intent 传过来的intent
     */
    protected void readIntentExtras(Intent intent) {
        // Values come from the host activity's intent.
        Bundle extras = mActivity.getIntent().getExtras();
        if (extras != null) {
            this.pageArgs = extras;
            String mPhone = extras.getString("mPhone");
            // An empty or missing mPhone keeps the phoneNumber already set, which defaults to "".
            if (!TextUtils.isEmpty(mPhone))
                phoneNumber = mPhone;// 登录帐号

            action = extras.getString("action");
            // getInt returns 0 when fromWhere is absent, which matches the field's default.
            fromWhere = extras.getInt("fromWhere");
            countryName = extras.getString("extra_country_name");
            Logger.i("LoginBaseFragment", "fromWhere: " + fromWhere);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activation token is read on its own before the other extras.
        activeToken = mActivity.getIntent().getStringExtra("extra_login_activetoken");
        readIntentExtras(mActivity.getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The phone was accepted for activation or binding: the verification code screen follows.
     */
    @Override
    public void onPhoneSubmitted(String phone) {
        // Accepting the phone leads straight to the verification-code step.
        onVerifyCodeSent();
    }

    @Override
    public void onLoginError(String message) {
        ToastUtils2.showToast(mActivity, message);
    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

}
