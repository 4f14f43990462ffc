/*
 * Hosts the login screens as fragments in one container and swaps between them by tag, with a
 * hidden trigger that lets the server environment be switched. Fragments are looked up by tag in
 * the support fragment manager, and one is created only when none with that tag exists. A switch
 * hides the old fragment and shows or adds the new one rather than replacing it, so each keeps its
 * state. currentFragmentTag and currentFragment track the visible fragment for back handling and
 * for forwarding window focus changes. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy closes the screen on the login or bind success actions.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;

import com.galvonex.account.login.fragment.CirrusCloudLoginFragment;
import com.galvonex.account.login.fragment.EmailLoginFragment;
import com.galvonex.account.login.fragment.LoginBaseFragment;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.login.fragment.XTLoginFragment;
import com.galvonex.cast.CastManager;
import com.galvonex.app.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends MelveNixFragmentActivity {

    /**
     * Created on the first call to showEnvironmentDialog and reused afterwards, so the dialog is
     * built once per activity.
     */
    private DialogBottom environmentDialog = null;
    /**
     * Set to this in onCreate before the receiver is registered; the receiver, the dialog and the
     * menu all use it, so it must be assigned before any of them run.
     */
    private Activity mActivity;
    /**
     * Tag of the visible fragment, which is the fragment's simple class name; it starts from the
     * intent extra or defaults to PhoneLoginFragment.
     */
    private String currentFragmentTag;
    private LoginBaseFragment currentFragment;
    /**
     * Read only in addEnvironmentMenu, which runs in onStart, so setMenuEnabled(true) has an
     * effect only if called before the activity starts.
     */
    private boolean menuEnabled = false;



    /**
     * Set when an XTLoginFragment is first created. While it is set, pressing back from any other
     * fragment with an empty back stack returns to that fragment instead of leaving. Cleared in
     * onDestroy.
     */
    private boolean xtLoginPending = false;

    /**
     * Each of the three finishing actions closes the activity unless it is already finishing, so
     * finish is not called twice.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dornemex.xt.login_succeed")) {
                //监听信通登录成功
                if (!mActivity.isFinishing()) {
                    LoginActivity.this.finish();
                }
            } else if (action.equals("com.dornemex.xt.bind_succeed")) {
                if (!mActivity.isFinishing()) {
                    LoginActivity.this.finish();
                }
            } else if (action.equals("light_app_share")) {
                if (!mActivity.isFinishing()) {
                    LoginActivity.this.finish();
                }
            } else if (action.equals("SMS_SENT_OUT")) {
                getResultCode();
            }
        }
    };

    private void showEnvironmentDialog() {
        if (environmentDialog == null) {
            environmentDialog = new DialogBottom(mActivity);
            environmentDialog.setCanceledOnTouchOutside(false);
        }
        // The stored server type decides which label gets the have_chosen suffix. The five items
        // map to types 0, 1, 2, 4 and 8 in that order, so for type 4 only the fourth label,
        // devTestEnv, is marked.
        int selectItemIndex;
        selectItemIndex = AppPrefs.getServerType();
        List<String> options = new ArrayList<>();
        final String normalEnv = ResourceUtils.getString(R.string.normal_environment) + (selectItemIndex == 0 ? ResourceUtils.getString(R.string.have_chosen) : "");
        final String devEnv = ResourceUtils.getString(R.string.dev_env) + (selectItemIndex == 1 ? ResourceUtils.getString(R.string.have_chosen) : "");
        final String kdtestEnv = ResourceUtils.getString(R.string.kdtest_env) + (selectItemIndex == 2 ? ResourceUtils.getString(R.string.have_chosen) : "");
        final String devTestEnv = ResourceUtils.getString(R.string.dev_test_environment) + (selectItemIndex == 4 ? ResourceUtils.getString(R.string.have_chosen) : "");
        final String NEW_EVN = "新应用环境" + (selectItemIndex == 8 ? ResourceUtils.getString(R.string.have_chosen) : "");
        String[] strings = {normalEnv, devEnv, kdtestEnv, devTestEnv, NEW_EVN};
        for (int i = 0; i < strings.length; i++) {
            options.add(strings[i]);
        }

        environmentDialog.showItems(options, new DialogBottom.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                // The choice is matched by label text rather than by index; any label not matching
                // dev, kdtest, devTest or the new environment falls through to the normal
                // environment, type 0.
                String option = options.get(index);
                String informStr;
                if (devEnv.equals(option)) {
                    AppConfig.setEnvironment(mActivity, 1);
                    informStr = ResourceUtils.getString(R.string.change_to_dev_env);
                } else if (kdtestEnv.equals(option)) {
                    AppConfig.setEnvironment(mActivity, 2);
                    informStr = ResourceUtils.getString(R.string.change_to_dotest_env);
                } else if (devTestEnv.equals(option)) {
                    AppConfig.setEnvironment(mActivity, 4);
                    informStr = ResourceUtils.getString(R.string.change_to_devtest_env);
                } else if (NEW_EVN.equals(option)) {
                    AppConfig.setEnvironment(mActivity, 8);
                    informStr = "已切换到新应用环境";
                } else {
                    AppConfig.setEnvironment(mActivity, 0);
                    informStr = ResourceUtils.getString(R.string.checkout_normal_env);
                }

                ToastUtils2.show(mActivity, informStr);
                // AppConfig.host is read after setEnvironment, so the host passed on reflects the
                // environment just chosen.
                AppContextHolder.setHost(AppConfig.host);
            }
        });
    }

    private void addEnvironmentMenu() {
        if (!menuEnabled) {
            return;
        }
        // The status bar height is added to the top margin so the 70 by 70 pixel tap target sits
        // below the status bar.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);

        TextView menuText = new TextView(mActivity);
        menuText.setId(R.id.login_menu_textview);
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(70, 70);
        menuParams.topMargin = statusBarHeight + 10;
        menuParams.rightMargin = 10;
        menuParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // No background is set, so the view shows nothing and serves only as a hidden tap target.
        menuText.setBackgroundResource(0);
        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mixed configuration the menu does nothing; otherwise the dialog opens only
                // when CommonUtil.isMultiClick(v, 5, 1000) returns true.
                if (!AppConfig.isMixed()) {
                    if (CommonUtil.isMultiClick(v, 5, 1000)) {
                        showEnvironmentDialog();
                    }
                }

            }
        });

        addContentView(menuText, menuParams);
    }


    /**
     * Resolves both fragments by tag, creates the target only when none exists, records it as
     * current and commits the change. An unknown tag creates nothing, so currentFragment becomes
     * null and the old fragment is only hidden.
     */
    private void switchFragment(String fragTag, boolean isShowlLeftAnim, boolean isCheckFocus) {
        if (fragTag == null) {
            return;
        }
        KDBaseFragment fromFragment = (KDBaseFragment) findFragmentByTagName(currentFragmentTag);
        KDBaseFragment toFragment = (KDBaseFragment) findFragmentByTagName(fragTag);
        // Switching to the fragment already shown only refreshes currentFragment; no transaction
        // is made.
        if (fromFragment != null && fromFragment == toFragment) {
            currentFragment = (LoginBaseFragment) toFragment;
            return;
        }

        if (toFragment == null) {
            if (fragTag.equals(XTLoginFragment.class.getSimpleName())) {
                toFragment = new XTLoginFragment();
                // Marks that the XT login fragment exists so onBackPressed can return to it later.
                xtLoginPending = true;
            } else if (fragTag.equals(PhoneLoginFragment.class.getSimpleName())) {
                toFragment = new PhoneLoginFragment();
            } else if (fragTag.equals(EmailLoginFragment.class.getSimpleName())) {
                toFragment = new EmailLoginFragment();
            } else if (fragTag.equals(CirrusCloudLoginFragment.class.getSimpleName())) {
                toFragment = new CirrusCloudLoginFragment();
            }
        }

        currentFragment = (LoginBaseFragment) toFragment;
        currentFragmentTag = fragTag;

        // isCheckFocus is true only from onCreate and showFragmentWithoutAnimation, and there it
        // skips the slide animation.
        commitFragmentChange(R.id.fragment_container, fromFragment, toFragment, fragTag, isShowlLeftAnim,isCheckFocus);
    }

    /**
     * A null tag yields null without asking the fragment manager.
     */
    private Fragment findFragmentByTagName(String fragTag) {
        return fragTag == null ? null : getSupportFragmentManager().findFragmentByTag(fragTag);
    }

    public void showFragment(String fragTag, boolean isShowlLeftAnim) {
        switchFragment(fragTag, isShowlLeftAnim, false);
    }

    /**
     * Returns when both fragments are the same object, including both null. The old fragment is
     * hidden, not removed. The new one is shown if already added, or else added under fragmentTag
     * so later findFragmentByTag calls can find it.
     */
    public void commitFragmentChange(int containerId, Fragment fromFragment, Fragment toFragment, String fragmentTag,
                                     boolean isShowlLeftAnim, boolean isCheckFocus) {
        if (fromFragment == toFragment) {
            return;
        }
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction ft = fragManager.beginTransaction();
        if(!isCheckFocus) {
            // The left animation is the one for going back; onBackPressed passes true when
            // returning to the XT login fragment.
            if (isShowlLeftAnim) {
                ft.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
            } else {
                ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
        if (fromFragment != null && fromFragment.isAdded()) {
            ft.hide(fromFragment);
        }
        if (toFragment != null) {
            if (toFragment.isAdded()) {
                ft.show(toFragment);
            } else {
                ft.add(containerId, toFragment, fragmentTag);
            }
        }

        // commitAllowingStateLoss lets the switch run even after the activity state is saved, at
        // the cost that it may be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * Attaches the same hidden multi-click trigger to any given view; unlike the menu added in
     * onStart, it does not check AppConfig.isMixed.
     */
    public void addChangeEnvironment(View view) {
        if (view == null) {
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.isMultiClick(v, 5, 1000)) {
                    showEnvironmentDialog();
                }
            }
        });
    }

    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragManager = getSupportFragmentManager();
        int backstackcount = fragManager.getBackStackEntryCount();
        // Entries on the back stack are popped first; the fragment switches in this class do not
        // add to the back stack.
        if (backstackcount > 0) {
            fragManager.popBackStack();
        } else {
            if (xtLoginPending && !XTLoginFragment.class.getSimpleName().equals(currentFragmentTag)) {
                showFragment(XTLoginFragment.class.getSimpleName(), true);
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        setContentView(R.layout.atto_act_image_choose);
        // The extra names the fragment to show by its simple class name; an empty or absent value
        // falls back to the phone login fragment.
        currentFragmentTag = getIntent().getStringExtra("extra_show_fagment");
        if (TextUtils.isEmpty(currentFragmentTag)) {
            currentFragmentTag = PhoneLoginFragment.class.getSimpleName();
        }
        // currentFragmentTag already equals fragTag here. If a fragment with that tag was
        // restored, from and to are the same and only currentFragment is set; otherwise from is null and the
        // new fragment is added.
        switchFragment(currentFragmentTag, false, true);

        // Only the login and bind success actions are registered here; the receiver is
        // unregistered in onDestroy, so each registration has one matching removal.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.login_succeed");
        filter.addAction("com.dornemex.xt.bind_succeed");
        registerReceiver(statusReceiver, filter);

        CastManager.getInstance().destroy();
    }

    @Override
    protected void onDestroy() {
        xtLoginPending = false;
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; it does nothing unless setMenuEnabled(true) was called.
        addEnvironmentMenu();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwarded only to the current fragment, which is null until switchFragment sets it, and
        // null again after an unknown tag.
        if (currentFragment != null) {
            currentFragment.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Used for switches that should appear at once, with no slide.
     */
    public void showFragmentWithoutAnimation(String fragTag) {
        switchFragment(fragTag, false, true);
    }

}
