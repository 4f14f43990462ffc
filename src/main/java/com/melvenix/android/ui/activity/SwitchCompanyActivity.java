/*
 * Switches the signed-in account to another network, given by the networkid extra, while showing a
 * waiting screen. onCreate removes push registration and message dispatch, starts a 3.5-second
 * timer that reveals a back button, and then checkNetworkId either aborts to home or disconnects
 * IM and calls startSwitch. startSwitch hands the stored token pair to SchemeRouter.switchNetwork.
 * Its onCancel callback runs the path that clears per-network caches and enters home. Its
 * onSuccess and onFailure callbacks show a dialog that leads back home. Aborts, cancels and dialog
 * exits go through returnToHome, which logs out to the login screen when the activity came from
 * login and otherwise reopens home.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.LoginHelper;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.source.MenuRepository;
import com.melvenix.android.ui.push.PushRegistrar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.dispatch.MessageDispatcher;
import com.dornemex.eas.eclite.support.net.RequestChain;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.dornemex.eas.eclite.ui.utils.GlobalState;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.XTLoginFragment;
import com.galvonex.account.register.RegisterFlowUtil;
import com.galvonex.contact.helper.DbIndexChecker;
import com.galvonex.erp.model.ErpInfoManager;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.todonoticenew.shortcut.TodoShortcutManager;
import com.galvonex.utils.BadgeShortcutHelper;
import com.galvonex.utils.PersonDbMigration;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.core.WebManager;
import com.galvonex.web.miniapp.MiniAppTaskStack;

import java.util.Timer;
import java.util.TimerTask;

public class SwitchCompanyActivity extends MelveNixFragmentActivity {

    private String networkId;
    private ImageView backButton;
    private EmpAccount sessionManager = EmpAccount.getInstance();
    /**
     * Kept so cancelSwitch can destroy the request chain. It stays null when no token is stored.
     */
    private RequestChain switchTask;
    /**
     * mHandler is created on the main thread in onCreate, so timer ticks can reach views through
     * it. mTimer is cancelled in onDestroy.
     */
    private Handler mHandler;
    private Timer mTimer;
    /**
     * Read from BUNDLE_COM_FROM_LOGIN. It picks which branch returnToHome takes.
     */
    private boolean fromLogin = false;

    /**
     * A missing or empty networkid aborts: the user goes back home, the activity finishes and both
     * relation flags are reset. Otherwise the IM connection is dropped before the switch starts.
     */
    private void checkNetworkId() {
        networkId = getIntent().getStringExtra("networkid");
        if (StringUtils2.isEmpty(networkId)) {
            returnToHome();
            finish();
            UserPrefs.setChgRelation(false);
            UserPrefs.setRelation(false);
            return;
        }
        ImClientManager.getInstance().disconnect();
        startSwitch();
    }

    /**
     * 回到当前登录企业的home
     */
    private void returnToHome() {
        // Coming from login, the logout runs in a background task. Both outcomes close home and
        // open LoginActivity on the XTLoginFragment; only success also resets the launcher badge
        // to 0.
        if (fromLogin) {
            BackgroundTask.runInBackground(null,
                    new BackgroundTask.NetworkTaskCallback<Object>() {

                        @Override
                        public void onFail(Object result, AbsException exception) {
                            HomeMainFragmentActivity.finishInstance();
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
                            ActivityIntentTools.openActivityWithBundle(SwitchCompanyActivity.this,
                                    LoginActivity.class, bundle);

                        }

                        @Override
                        public void onSuccess(Object result) {
                            BadgeShortcutHelper.updateBadge(SwitchCompanyActivity.this.getApplicationContext(), 0);

                            HomeMainFragmentActivity.finishInstance();
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
                            ActivityIntentTools.openActivityWithBundle(SwitchCompanyActivity.this,
                                    LoginActivity.class, bundle);
                        }

                        @Override
                        public void run(Object param) throws AbsException {
                            LoginHelper.logout(SwitchCompanyActivity.this);
                        }
                    });
        } else {
            // Otherwise the app config is initialised again before home is started with the
            // application context.
            AppConfig2.init();
            startActivity(new Intent(this
                    .getApplicationContext(), HomeMainFragmentActivity.class));
        }
    }

    /**
     * Used by the back image. A running switch chain is destroyed first, then the user returns
     * home.
     */
    private void cancelSwitch() {
        if (switchTask != null)
            switchTask.destroy();
        returnToHome();
        finish();
    }

    private void startSwitch() {
        String token = UserPrefs.getToken();
        String tokenSecret = UserPrefs.getTokenSecret();
        // Without a token no switch is requested and no callback fires. The cookie clearing and
        // the database helper call below still run.
        if (token != null) {
            switchTask = SchemeRouter.switchNetwork(SwitchCompanyActivity.this, token, tokenSecret, networkId,
                    null, new SchemeRouter.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            // Both outcomes clear the relation flags and show a one-button dialog
                            // whose confirm returns home. On success the text comes from a string
                            // resource, on failure it is the error message.
                            UserPrefs.setChgRelation(false);
                            UserPrefs.setRelation(false);
                            showErrorDialog(getString(R.string.ext_162));
                        }

                        @Override
                        public void onFailure(String errmsg) {
                            UserPrefs.setChgRelation(false);
                            UserPrefs.setRelation(false);
                            showErrorDialog(errmsg);
                        }

                        @Override
                        public void onCancel() {
                            // This branch completes the switch. It releases the IM fetching flag,
                            // migrates the person database when needed, and lets the index check
                            // decide when login-success handling runs.
                            ImClientManager.getInstance().innerFetching
                                    .set(false);
                            if (PersonDbMigration.needMigrate()) {
                                PersonDbMigration.migrate();
                            }
                            // 判断是否需要重构
                            DbIndexChecker.getInstance().checkIndexes(new DbIndexChecker.IndexCheckCallback() {
                                @Override
                                public void onFinished(boolean rebuilt) {
                                    ActivityIntentTools.handleLoginSuccess(SwitchCompanyActivity.this, null, new SchemeRouter.AfterAuthCallback() {
                                        @Override
                                        public void onAfterAuth() {
                                            // Entering home is posted with a 200 ms delay after
                                            // auth. Inside the posted task, finish runs before the
                                            // relation flags change: the pending change flag is
                                            // copied into relation and then cleared.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RegisterFlowUtil.getInstance().enterHome(SwitchCompanyActivity.this);
                                                    PushRegistrar.clearNotifications(SwitchCompanyActivity.this);
                                                    sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
                                                    AnalyticsUtils.traceEvent("band_switch_ok");
                                                    finish();

                                                    // 设置当前的切换关系状态
                                                    UserPrefs.setRelation(UserPrefs.isChgRelation());
                                                    UserPrefs.setChgRelation(false);
                                                }
                                            }, 200);

                                        }
                                    }, false, false);
                                }
                            });

                            // 清除缓存的web
                            WebManager.getInstance().clear();
                            // ERP info, and the web, menu, shortcut and mini-app state around it,
                            // are reset in this callback right after the index check is requested,
                            // not inside its completion.
                            ErpInfoManager.clear();
                            // 清除之前权限缓存数据
                            MenuRepository.getInstance().clear();
                            //快捷方式
                            TodoShortcutManager.getInstance().reload();
                            // 切换网络的时候，清除小游戏任务栈
                            MiniAppTaskStack.Companion.getInstance().clearTask();
                        }
                    }, false);
        }

        // Cookies are cleared in a background task whether or not a token exists. Both result
        // callbacks are empty, so a failure is ignored.
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            @Override
            public void onFail(Object result, AbsException exception) {

            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void run(Object param) throws AbsException {
                CacheCleaner.clearCookies(MelvenixApplication.getContext());
            }
        });

        // Called only for its side effect; the returned helper is not kept.
        MelvenixDbBuilder.getHelper();
    }

    /**
     * Runs after the layout is set. It wires the back image, then checks the network id, so the
     * switch begins during onCreate.
     */
    private void init() {
        backButton = (ImageView) findViewById(R.id.switch_network_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSwitch();
            }
        });
        checkNetworkId();
    }

    /**
     * The dialog's confirm returns home and finishes, the same exit as cancelSwitch without
     * destroying the task.
     */
    protected void showErrorDialog(String errorMsg) {
        DialogUtils.showConfirmDialog(this, null, errorMsg,
                getString(R.string.sure), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        returnToHome();
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.switch_network);
        // Before switching, last-selected state is disabled, the message dispatcher is initialised
        // and then destroyed, and push registration is removed.
        GlobalState.lastSelectedEnabled = false;
        fromLogin = getIntent().getBooleanExtra("BUNDLE_COM_FROM_LOGIN", false);
        MessageDispatcher.init();
        MessageDispatcher.destroy();
        PushRegistrar.unregisterPush(this);
        mHandler = new Handler();
        mTimer = new Timer();
        // The back image becomes visible only 3500 ms after creation. The timer thread posts to
        // mHandler, so the view change runs on the thread that created the handler.
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        mTimer.schedule(tt, 3500);
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops a pending reveal, so it cannot touch the views of a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed. During a switch the only way out is the back image,
        // once the timer has shown it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
