/*
 * Base activity that owns the title bar, a Countly statistics session, a timezone-change receiver,
 * and a guard against starting the same activity twice in a row. A screen calls bindTitleBar, or
 * one of its one-argument aliases, after setting its layout. That call finds the title bar view,
 * makes it the support action bar, applies the default back-button setup and then calls four empty
 * hooks in a fixed order. Every start that passes the guard slides in from the right, and finish
 * hides the soft keyboard first.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.SystemUiUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.app.context.AppResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class MelveNixFragmentActivity extends BaseFragmentActivity {
    private static final String TAG = "MelveNixFragmentActivity";
    protected TitleBar titleBar;
    /** The title bar under the name older screens read. */
    protected TitleBar mTitleBar;
    protected String titleText = null;
    /**
     * Read in onCreate right after super.onCreate, so a subclass has to set it earlier, for
     * example in a field initializer.
     */
    protected boolean shouldHideDecor = false;
    //最后启动Activity的名称
    private String lastActivityName;
    /**
     * ly.count相关信息
     */
    private Map<String, String> statsParams;

    /**
     * 点击过于频繁拦截（用于不同点击事件分稍细度拦截）
     */
    private long[] timeLock = {0};

    /**
     * True from onResume until the next onPause.
     */
    private boolean resumed = false;

    /**
     * Only receives broadcasts after registerTimezoneReceiver has been called; onDestroy
     * unregisters it.
     */
    private BroadcastReceiver timezoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimezoneChange();
        }
    };

    /**
     * Each check returns quietly: no input service, no active input, or no focused view. Any
     * exception is swallowed so finish always goes on.
     */
    private void hideSoftInput() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null) {
                return;
            }
            if (!inputMethodManager.isActive()) {
                return;
            }

            View focusView = getCurrentFocus();
            if (focusView == null) {
                return;
            }
            // HIDE_NOT_ALWAYS leaves a keyboard open if it was forced open with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }


    protected void initTitleBar() {
        titleBar.setBtnStyleDark(true);
        // Defaults to the nav_back string and is replaced by the BUNDLE_TITLEBAR_TITLE extra only
        // when that extra is non-empty.
        titleText = getString(AppResources.StringIds.nav_back);
        if (getIntent() != null) {
            String title = getIntent().getStringExtra("BUNDLE_TITLEBAR_TITLE");
            if (!TextUtils.isEmpty(title))
                titleText = title;
        }
        // Shows the dark back icon with no text and leaves the centre title blank; the left button
        // finishes the activity and the right button does nothing.
        titleBar.setLeftBtnIconAndText(AppResources.DrawableRes.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle("");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MelveNixFragmentActivity.this.finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    public void registerTimezoneReceiver() {
        // Unlike the fragment version, this always has a context, so registration is never
        // skipped.
        LocalBroadcastManager.getInstance(this).registerReceiver(timezoneReceiver,
                new IntentFilter("com.galvonex.actions.TIMEZONE_CHANGE"));
    }

    public void onTimezoneChange() {
        Log.i("edmund", getClass().getSimpleName() + "::onTimezoneChange");
    }

    public void resetTimeLock() {
        timeLock[0] = 0;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * 自定义有动画效果的startActivity方法
     */
    public void startActivityWithAnim(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        // The two-argument super call still reaches this class's three-argument override, so the
        // duplicate-start guard and the default slide-in apply. The overridePendingTransition
        // below is called later and replaces that animation.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void requestStoragePermission(final PermissionCallback callback) {
        // Uses request code 1001. On denial the wrapper shows a toast before forwarding, so
        // callers should not show their own. The callback must be non-null, because both branches
        // call it.
        requestPermissionsOrRun(1001,
                new PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> perms) {
                        callback.onPermissionsGranted(requestCode, perms);
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, List<String> perms) {
                        ToastUtils2.show(MelveNixFragmentActivity.this,
                                AppResources.StringIds.tip_no_storage_perm);
                        callback.onPermissionsDenied(requestCode, perms);
                    }
                },
                PermissionConstants.STORAGE);
    }

    protected void runDelayed(Runnable runnable, int delayInMs) {
        // A delay of 0 runs the runnable at once on the calling thread. Any other value, negative
        // ones included, goes through postDelayed on a new Handler bound to the calling thread's
        // Looper, so that thread needs one.
        if (delayInMs == 0) {
            runnable.run();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(runnable, delayInMs);
        }
    }

    /**
     * 自定义有动画效果的finish方法
     */
    public void finishWithAnim(int enterAnim, int exitAnim) {
        // Calls super.finish directly, so unlike finish it does not hide the soft keyboard first.
        super.finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void finish() {
        hideSoftInput();
        super.finish();
    }

    /**
     * 绑定titleBar
     */
    protected void bindTitleBar(Activity act) {
        // If the layout has no title bar view, both fields are null and none of the setup or hooks
        // below run.
        mTitleBar = titleBar = act.findViewById(AppResources.ViewIds.titlebar);
        if (titleBar != null) {
            try {
                // A failure to install the action bar is swallowed so the rest of the title bar
                // setup still runs.
                setSupportActionBar(titleBar);
            } catch (Throwable ex) {
            }
            // Order of setup: the default setup first, then initTopBar, setupTitleBar,
            // configActionBar and onPreCreateLayout, so each hook can override what came before
            // it.
            initTitleBar();
            // Screens set up their title bar in one of these hooks.
            initTopBar();
            setupTitleBar();
            configActionBar();
            onPreCreateLayout();
        }
    }

    /**
     * The names screens use to bind the title bar of their layout.
     */
    protected void initActionBar(Activity act) {
        // Each alias only calls bindTitleBar, so calling more than one repeats the whole setup and
        // every hook.
        bindTitleBar(act);
    }

    protected void initTitleBar(Activity act) {
        bindTitleBar(act);
    }

    protected void setupTitleBar(Activity act) {
        bindTitleBar(act);
    }

    protected void initSwipeBack(Activity act) {
        bindTitleBar(act);
    }

    protected void initStatusBar(Activity act) {
        bindTitleBar(act);
    }

    protected void initTopBar() {
    }

    protected void setupTitleBar() {
    }

    protected void configActionBar() {
    }

    protected void onPreCreateLayout() {
    }

    /**
     * Closes the dialogs shown as fragments, before a link opens another screen.
     */
    public void closeFragments() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background, so the layout itself supplies the background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (shouldHideDecor)
            SystemUiUtils.hide(getWindow().getDecorView());
        // Holds userId and eid only when non-empty.
        statsParams = new HashMap<>();
        if (!TextUtils.isEmpty(Me.get().userId)) {
            statsParams.put("userId", Me.get().userId);
        }
        if (!TextUtils.isEmpty(Me.get().open_eid)) {
            statsParams.put("eid", Me.get().open_eid);
        }
        // 启动统计Session
        Countly.onCreate(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs even if the receiver was never registered; any exception is swallowed so
            // onDestroy completes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timezoneReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 结束统计
        try {
            Countly.sharedInstance().onStop();
        } catch (Exception e) {

        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            String name = component.getClassName();
            // Intents without an explicit component skip the check. A blocked start returns
            // silently, so the caller gets no result and no animation.
            boolean isStartingActivity=StatusBarUtils.isDuplicateStart(timeLock, TextUtils.equals(name, lastActivityName));
            if (isStartingActivity){
                return;//如果是在启动状态那么就不去启动此Activity，不进行页面跳转。
            }
            // Recorded only when the start goes ahead.
            lastActivityName = name;
        }
        super.startActivityForResult(intent, requestCode, options);
        // Every start that gets through slides in from the right while the current screen holds.
        overridePendingTransition(AppResources.AnimRes.activity_in_from_right, AppResources.AnimRes.hold);
    }

}
