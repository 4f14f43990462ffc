/*
 * Runs the app's main screen: a bottom tab bar whose entries come from HomeMenuViewModel, and a
 * content area that shows one tab's fragment at a time. The menu observer fills tabMenuItems and
 * builds the grid. selectTab then finds or creates the fragment for a position and swaps it in
 * through switchFragment, keyed by the tab key, and currentTabKey records which one is showing.
 * onCreate first checks for a forced logout, then inflates the layout, wires the tabs and module
 * callbacks, and starts many startup requests; onNewIntent repeats the logout, push and tab
 * routing for later launches. Badges are recomputed from RefreshEvent, and back presses are routed
 * through the drawer and the current fragment before the task is moved to the background.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.event.RefreshEvent;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.LoginHelper;
import com.melvenix.android.dao.ReadMsgTaskManager;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.service.LockScreenReceiver;
import com.melvenix.android.ui.ActivityLifecycleListener;
import com.melvenix.android.ui.KDBaseFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.homemain.BatteryOptimizationHelper;
import com.melvenix.android.ui.homemain.CustomLightAppFragment;
import com.melvenix.android.ui.homemain.DesktopLoginPresenter;
import com.melvenix.android.ui.homemain.HomeDrawerController;
import com.melvenix.android.ui.homemain.HomeMenuStateListener;
import com.melvenix.android.ui.homemain.HomeMenuView;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;
import com.melvenix.android.ui.homemain.menu.data.TabMenuItem;
import com.melvenix.android.ui.homemain.menu.entity.MenuSnapshot;
import com.melvenix.android.ui.homemain.menu.model.HomeMenuViewModel;
import com.melvenix.android.ui.model.ScreenShotModel;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.ui.push.PushRegistrar;
import com.melvenix.android.unlockgesture.CreateGesturePasswordActivity;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityStateUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingHelper;
import com.melvenix.android.util.PushMessageHandler;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.analytics.EventTracker;
import com.melvenix.client.channel.ChannelUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListResponse;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.listener.Refreshable;
import com.tencent.bugly.crashreport.CrashReport;
import com.galvonex.account.login.activity.ContactCompleteNameActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.login.fragment.XTLoginFragment;
import com.galvonex.ad.PopAdManager;
import com.galvonex.ad.dialog.PopAdDialog;
import com.galvonex.checkin.elbs.ElbsLocationManager;
import com.galvonex.checkin.homepage.RescueAlarmHolder;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.domain.UserProtocolInfo;
import com.galvonex.erp.event.ErpInfoEvent;
import com.galvonex.erp.model.ErpInfoManager;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogManager;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.fetch.PreFetchReadManager;
import com.galvonex.im.group.event.GroupEvent;
import com.galvonex.im.group.filter.GroupClassifyManager;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.language.LanguageSettings;
import com.galvonex.module.sdk.ModuleLifecycle;
import com.galvonex.module.sdk.ModuleListener;
import com.galvonex.module.sdk.ModuleDefinition;
import com.galvonex.module.sdk.ModuleManager;
import com.galvonex.module.sdk.data.UserWrapper;
import com.galvonex.cast.CastManager;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.newappcenter.request.HasAppAuthRequest;
import com.galvonex.newappcenter.ui.home.AppCenterFragment;
import com.galvonex.request.AuthTokenRequest;
import com.galvonex.request.EnableXiaoYunZhuLiRequest;
import com.galvonex.request.GetUserProtocolRequest;
import com.galvonex.request.LogoutRequest;
import com.galvonex.safeconfig.FileSafeUtils;
import com.galvonex.ui.activity.AgreementActivity;
import com.galvonex.ui.listener.ListenerRegistry;
import com.galvonex.update.AppUpdateManager;
import com.galvonex.utils.AppInitUtils;
import com.galvonex.utils.DeviceIdManager;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.EventReporter;
import com.galvonex.web.miniapp.launch2.MiniAppLauncher;
import com.galvonex.web.ui.WebLauncher;
import com.zennoria.meeting.call.MeetingCallFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the HomeMenuView and HomeMenuStateListener for its own menu, and as the ModuleLifecycle
 * and ModuleListener handed to every registered module in registerSdkCallbacks.
 */
public class HomeMainFragmentActivity extends KDBaseFragmentActivity implements HomeMenuView, HomeMenuStateListener, ModuleLifecycle, ModuleListener, ListenerRegistry.Listener {

    /**
     * Created on first use by getMessageDataHelper; read it through that getter, not this field.
     */
    private XTMessageDataHelper messageDataHelper;
    private List<CommonAdList> commonAdList = null;
    private TabMenuAdapter tabMenuAdapter;
    /**
     * The same list instance is given to TabMenuAdapter in initView, and the menu observer clears
     * and refills it in place. Assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<TabMenuItem> tabMenuItems;
    private RecyclerView menuRecyclerView;
    private View tabDivider;//底部按钮上方的分割线
    private HomeMenuViewModel homeMenuViewModel;

    //当前显示的模块标识，为了实现快速切换，目前切换方案为存储fragment，再显示隐藏切换
    private String currentTabKey = "";

    private LockScreenReceiver lockScreenReceiver;

    private boolean mDestroyed = false;

    /**
     * Set in onCreate once the forced-logout check has passed, and cleared only by finishInstance;
     * onDestroy leaves it set.
     */
    private static HomeMainFragmentActivity instance;

    /**
     * The value 1 works as "nothing restored". onRestoreInstanceState overwrites it, and the menu
     * observer only forces a selection when it differs from 1, so a saved index of exactly 1 takes
     * the default branch.
     */
    private int currentIndex = 1;
    /**
     * Held weakly so the activity does not keep a removed fragment alive. Back presses and
     * onActivityResult are forwarded to whatever it still points to.
     */
    protected WeakReference<Fragment> currentFragmentRef;

    /**
     * Both helpers are built at field initialisation with this activity; homeDrawer.initView must
     * wait until onCreate has set the layout, because it needs the nav_view.
     */
    private HomeDrawerController homeDrawer = new HomeDrawerController(this);
    private DesktopLoginPresenter homeFooter = new DesktopLoginPresenter(this,true);

    /**
     * Returns null before the first successful onCreate and after finishInstance.
     */
    public static Activity getActiveInstance() {
        return instance;
    }

    /**
     * Forwards a notification payload carried by the launch or new intent to PushMessageHandler.
     * The serialized PushMessage extra is preferred, and the JSON string extra is parsed only when
     * that is absent. With neither present, nothing happens.
     */
    private void parsePushIntent(Intent intent, Bundle savedInstanceState) {
        // onSaveInstanceState writes this flag, so a recreated activity does not open the push
        // target a second time from its original intent.
        boolean isRestore = savedInstanceState != null && savedInstanceState.getBoolean("onSaveInstanceStateCalled", false);
        if (isRestore) {
            Logger.log("yzj-im", "HomeMain parsePushIntent, return because isRestore = true");
            return;
        }
        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(PushMessage.NOTIFICATION_BAIDU_PUSH_MESSAGE);
        if (pushMessage == null) {
            String pushMessageAsJsonStr = intent.getStringExtra(PushMessage.NOTIFICATION_BAIDU_PUSH_MESSAGE_AS_JSONSTR);
            if (!TextUtils.isEmpty(pushMessageAsJsonStr)) {
                pushMessage = PushMessage.fromJSON(pushMessageAsJsonStr);
            }
        }

        if (pushMessage == null) {
            return;
        }

        Logger.log("yzj-im", "HomeMain parsePushIntent, do jump to target");
        PushMessageHandler.handlePushMessage(HomeMainFragmentActivity.this, pushMessage);
    }

    /**
     * Stores the "isNeedHideForTab" flag in the fragment's arguments, creating a Bundle only if
     * there is none. Writing into an existing bundle keeps its other arguments and avoids calling
     * setArguments on a fragment that may already be added, which the framework rejects once its
     * state is saved.
     */
    private void setFragmentHideForTab(Fragment fragment, boolean hide) {
        if (fragment.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNeedHideForTab", hide);
            fragment.setArguments(bundle);
        } else {
            fragment.getArguments().putBoolean("isNeedHideForTab", hide);
        }
    }

    /**
     * Recomputes tab badges: the message tab gets the helper's total unread count, the feed tab
     * gets the stored colleague count, and an event that names a tab can then overwrite one badge.
     * Does nothing until initView has created the adapter.
     */
    private void updateUnreadBadges(RefreshEvent refreshEvent) {
        if (tabMenuAdapter == null) {
            return;
        }

        int unReadCount = getMessageDataHelper().getTotalUnreadCount();
        Logger.w("footer_menu_message unReadCount = " + unReadCount);

        if (unReadCount > 0) {
            // A positive count is shown as is; the else branch resets the badge to 0 so a cleared
            // count does not leave a stale number.
            tabMenuAdapter.updateUnreadCount(tabMenuAdapter.indexOfMenuType(MenuType.MESSAGE), unReadCount);
        } else {
            UserPrefs.getRecommendExtFriendCount();
            tabMenuAdapter.updateUnreadCount(tabMenuAdapter.indexOfMenuType(MenuType.MESSAGE), 0);
        }

        // Only touched when a FEED tab exists, because the count comes from TeamPrefs even when no
        // such tab is shown.
        if (tabMenuAdapter.containsMenuType(MenuType.FEED)) {
            tabMenuAdapter.updateUnreadCount(tabMenuAdapter.indexOfMenuType(MenuType.FEED),
                    TeamPrefs.getInt("colleague_unread_count"));
        }

        // Both fields must differ from -1. For example, menuIndex 2 with menuPosition 5 calls
        // updateUnreadCount(2, 5), so menuPosition is used as the count and this runs last,
        // overriding the values set above.
        if (refreshEvent != null && (refreshEvent.menuIndex != -1 && refreshEvent.menuPosition != -1)) {
            tabMenuAdapter.updateUnreadCount(refreshEvent.menuIndex, refreshEvent.menuPosition);
        }
    }

    /**
     * 显示通知设置提示
     */
    private void showNotificationPermissionDialog() {
        // The stored count doubles as a switch: 10000 or more means never show again; 0 means
        // never dismissed; anything else means dismissed before.
        int cancelTimes = AppPrefs.getNotificationDisableTipCancelTimes();
        if (cancelTimes >= 10000) {
            return;
        }

        // Android 8 (API 26) and later have a per-app notification settings screen, so there the
        // positive button leads to it; below that the dialog only informs and the button is a
        // plain OK.
        boolean isGuideToSettingEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification_not_enabled);
        builder.setMessage(isGuideToSettingEnabled ? R.string.notification_not_enabled_long : R.string.notification_not_enabled_long_below_android_8);
        builder.setPositiveButton(isGuideToSettingEnabled ? R.string.go_set : android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isGuideToSettingEnabled) {
                    // Repeats the API check inside the listener so the O-only Settings constants
                    // are guarded where they are used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            // If no activity handles the settings intent, the user sees a toast
                            // and the count jumps to 10000, so the dialog is not offered again.
                            e.printStackTrace();
                            Toast.makeText(HomeMainFragmentActivity.this, R.string.unsupported_operation, Toast.LENGTH_SHORT).show();
                            AppPrefs.setNotificationDisableTipCancelTimes(10000);
                        }
                    }
                } else {
                    // cancel() fires the OnCancelListener below, so pressing OK on older Android
                    // counts as a dismissal too.
                    dialog.cancel();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Every cancel, whether from a button or from back or an outside tap, adds one.
                // The first dismissal takes the count from 0 to 1, so the next launch adds the
                // do-not-ask-again checkbox.
                AppPrefs.setNotificationDisableTipCancelTimes(AppPrefs.getNotificationDisableTipCancelTimes() + 1);
            }
        });

        // if already cancel once, show do not ask again option
        if (cancelTimes > 0) {
            // Inflated with a null parent because AlertDialog.Builder.setView attaches it to the
            // dialog itself.
            View checkBoxView = LayoutInflater.from(this).inflate(R.layout.dialog_do_not_ask_again, null);
            builder.setView(checkBoxView);

            CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked stores 10000 so the early return fires from then on. Unchecked
                    // stores 10, which stays positive so the checkbox keeps appearing and stays
                    // below 10000 so the dialog keeps showing.
                    AppPrefs.setNotificationDisableTipCancelTimes(isChecked ? 10000 : 10);
                }
            });
        }

        builder.create().show();
    }

    /**
     * Forwards content shared from another app to ChatActivity by reusing the incoming intent,
     * which keeps its extras and data. CLEAR_TOP brings an existing ChatActivity forward instead
     * of stacking another.
     */
    private void handleShareFromOuter() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        boolean isShareFromOuter = intent.hasExtra("share_from_outer") && intent.getBooleanExtra("share_from_outer", false);
        if (isShareFromOuter) {
            // The flag is removed before forwarding, so the chat screen does not receive it and
            // later reads of getIntent() in this instance do not treat it as a share again.
            // setClass also changes this same intent object, which handleDeepLink reads next.
            intent.removeExtra("share_from_outer");
            intent.setClass(this, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Reads the saved colleague configuration JSON on the RxJava io scheduler and applies it to
     * TeamPrefs. With no observeOn, the apply step also runs on that io thread. An empty string is
     * skipped, and a JSONException thrown by parsing goes to the empty error consumer.
     */
    private void loadColleagueData() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                emitter.onNext(TeamPrefs.getString("colleague_data_json"));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (!TextUtils.isEmpty(s)) {
                    TeamPrefs.applyServerConfig(new JSONObject(s));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });
    }

    //设置透明状态栏
    private void setTransparentStatusBar() {
        // On Android 6 and later, LAYOUT_FULLSCREEN lets content draw under the status bar, and
        // the bar colour is then made transparent. onResume calls this again so the setting is
        // re-applied when returning from other screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int option = getWindow().getDecorView().getSystemUiVisibility();
            option = option | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(option);
        }
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, false);
    }

    /**
     * Copies the current user from Me into a UserWrapper and tells every module about it, followed
     * by the current language tag. The state value and extra-info keys are passed through as
     * given.
     */
    private void syncUserInfoToSdk() {
        UserWrapper userWrapper = new UserWrapper();
        userWrapper.setOpenId(Me.get().openId);
        userWrapper.setOid(Me.get().oId);
        userWrapper.setName(Me.get().name);
        userWrapper.setUserName(Me.get().userName);
        userWrapper.setEmail(Me.get().email);
        userWrapper.setState(136);
        userWrapper.setPhotoUrl(Me.get().photoUrl);
        userWrapper.putExtInfo("jobNo", Me.get().jobNo);
        userWrapper.putExtInfo("loginAccount", UserPrefs.getLoginAccount());
        ModuleManager.getInstance().notifyUserChanged(userWrapper);
        ModuleManager.getInstance().notifyLanguageChanged(LanguageSettings.getLanguageTag());
    }

    /**
     * ArrayMap is walked by index with keyAt and get. Every non-null module gets this activity as
     * both its lifecycle and its listener. onCreate calls this just before syncUserInfoToSdk, so
     * modules already have this activity attached when the user notification arrives.
     */
    private void registerSdkCallbacks() {
        ArrayMap<String, ModuleDefinition> moduleDefinitionArrayMap = ModuleManager.getInstance().getModules();
        for (int i = 0; i < moduleDefinitionArrayMap.size(); i++) {
            ModuleDefinition moduleDefinition = moduleDefinitionArrayMap.get(moduleDefinitionArrayMap.keyAt(i));
            if (moduleDefinition != null) {
                moduleDefinition.setLifecycle(this);
                moduleDefinition.setListener(this);
            }
        }
    }

    /**
     * False until initView creates the adapter, and false whenever the current menu has no
     * CONTACTS tab.
     */
    public boolean isContactsTabShown() {
        return tabMenuAdapter != null
                && tabMenuAdapter.containsMenuType(MenuType.CONTACTS);
    }

    public boolean isAppTabShown() {
        return tabMenuAdapter != null
                && tabMenuAdapter.containsMenuType(MenuType.APPLICATION);
    }

    /**
     * Subscribes to the menu LiveData, scoped to this activity's lifecycle, then asks the view
     * model to load. Each emission rebuilds the tab bar, makes sure the message fragment exists,
     * and chooses which tab to select.
     */
    private void observeMenuData() {
        Observer<List<TabMenuItem>> menuObserver = new Observer<List<TabMenuItem>>() {
            @Override
            public void onChanged(List<TabMenuItem> menuItems) {
                if (tabMenuAdapter == null || menuItems == null) {
                    return;
                }

                tabMenuItems.clear();

                int index = -1;
                // The drawer starts locked and is unlocked only if the menu contains a ME tab.
                boolean isDrawerLocked = true;
                for (Iterator<TabMenuItem> iterator = menuItems.iterator();
                     iterator.hasNext(); ) {
                    TabMenuItem item = iterator.next();
                    // index is the item's position in the incoming list and counts items that are
                    // later removed; it is the index handed to preloaded custom fragments.
                    index++;
                    if (item.menuType == MenuType.ME) {
                        isDrawerLocked = false;
                    }
                    if (item.menuType == null) {
                        // Items with no menu type are dropped through the iterator, which avoids
                        // ConcurrentModificationException. This also keeps null menuType out of
                        // selectTab's switch, where switching on a null enum would throw.
                        iterator.remove();
                    }
                    if (item.menuType == MenuType.CUSTOM && item.isPreload()) {
                        // Light-app tabs marked for preload get a fragment now, added hidden under
                        // the item's key, so selectTab later finds it by key instead of creating
                        // one.
                        CustomLightAppFragment fragment = CustomLightAppFragment.newInstance(item.getAppId(), index);
                        addHiddenFragment(R.id.homemain_content_fg_layout, fragment, item.getKey());
                    }
                }

                homeDrawer.setDrawerLocked(isDrawerLocked);
                // The footer presenter is enabled exactly when the drawer is locked, that is, when
                // there is no ME tab.
                homeFooter.setEnable(isDrawerLocked);

                tabMenuItems.addAll(menuItems);

                // The span count equals the number of tabs, so all tabs sit in one row with equal
                // width; 5 tabs give 5 columns. The list must not be empty, because
                // GridLayoutManager rejects a span count below 1.
                menuRecyclerView.setLayoutManager(new GridLayoutManager(HomeMainFragmentActivity.this, tabMenuItems.size()));
                // With no item animator, the frequent notifyDataSetChanged calls from badge
                // updates redraw without change animations.
                menuRecyclerView.setItemAnimator(null);
                tabMenuAdapter.notifyDataSetChanged();
                // The message fragment is always created and added hidden, even when another tab
                // will be selected, so its hide-for-tab flag can be set below.
                Fragment fragment = findFragment(MenuType.MESSAGE.getStaticKey());
                if (fragment == null) {
                    fragment = ModuleManager.getInstance()
                            .getModule(MenuType.MESSAGE.getStaticKey())
                            .createFragment();
                    addHiddenFragment(R.id.homemain_content_fg_layout,
                            fragment,
                            MenuType.MESSAGE.getStaticKey());
                }
                setFragmentHideForTab(fragment, isContactsTabShown());
                // A restored index wins. Otherwise the adapter's current selection is re-applied,
                // unless the launch intent asks for the message tab. For example, a fresh launch
                // carrying intent_homeMain_goto_newsMsgfragment=true selects
                // indexOfMenuType(MESSAGE).
                if (currentIndex != 1) {
                    tabMenuAdapter.setSelectedIndex(currentIndex);
                    selectTab(currentIndex);
                } else if (!getIntent()
                        .getBooleanExtra("intent_homeMain_goto_newsMsgfragment", false)) {
                    int workbenchIndex = tabMenuAdapter.getSelectedIndex();
                    tabMenuAdapter.setSelectedIndex(workbenchIndex);
                    selectTab(workbenchIndex);
                } else {
                    int messageIndex = tabMenuAdapter.indexOfMenuType(MenuType.MESSAGE);
                    tabMenuAdapter.setSelectedIndex(messageIndex);
                    selectTab(messageIndex);
                }
            }
        };
        homeMenuViewModel.getMenuLiveData().observe(this, menuObserver);
        homeMenuViewModel.loadMenu();
    }

    /**
     * Creates the helper on first call and returns the same instance afterwards.
     */
    private XTMessageDataHelper getMessageDataHelper() {
        if (messageDataHelper == null) {
            messageDataHelper = new XTMessageDataHelper(this);
        }
        return messageDataHelper;
    }

    /**
     * Lets other screens close the home activity. Clearing instance right after finish() stops a
     * second call from finishing it again.
     */
    public static void finishInstance() {
        if (instance != null) {
            Logger.i("finish", "mHomeMainFragmentActivity要关闭");
            instance.finish();
            instance = null;
        } else {
            Logger.i("finish", "mHomeMainFragmentActivity是空的");
        }
    }

    private void checkBetaUpdate() {
        // Builds from the Google channel never run the beta update check.
        if (ChannelUtils.isGoogleChannel()) {
            return;
        }
        // check beta update
        AppUpdateManager updateChecker = AppUpdateManager.getInstance();
        updateChecker.setChannel("beta");
        updateChecker.setUpdateCallback(null);
        updateChecker.checkUpdate(this, true, 1);
    }

    private void subscribePublicAccounts() {
        // The timestamp is stored per customer number from EmpAccount. A value of 0 or less means
        // the subscription request has not yet succeeded for this account.
        long lastSubscribePublicTime = CurrentUser.getInstance().getPrefixedLong(
                EmpAccount.getInstance().getCust3gNo(), "last_subscribe_public_time");
        if (lastSubscribePublicTime <= 0) {
            PublicAccountListRequest request = new PublicAccountListRequest();
            NetClient.execute(request, new PublicAccountListResponse(), new NetCallback<NetResponse>() {
                @Override
                public void handleResult(NetResponse netResponse) {
                    // Only a successful response records the time, so after a failure the request
                    // is sent again on the next onCreate.
                    if (netResponse.isOk()) {
                        CurrentUser.getInstance().putPrefixedLong(EmpAccount.getInstance().getCust3gNo(),
                                "last_subscribe_public_time", System.currentTimeMillis());
                    }
                }
            });
        }
    }

    private void initErpInfo() {
        final long fetched = TeamPrefs.getErpInfoFetchTime();
        // Fetches only when no fetch time has been stored yet, passing that 0 on.
        if (fetched == 0) {
            ErpInfoManager.fetchErpInfo(fetched);
        }
    }

    private void checkUserProtocol() {
        // Runs at most once per day with a positive result: if today's date is already recorded,
        // nothing is sent.
        if (!TeamPrefs.isAgreementCheckDate(DateUtil.currentDate())) {
            NetworkManager.getInstance().rxRequest(new GetUserProtocolRequest())
                    .delay(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<GetUserProtocolRequest.ProtocolResult>>() {
                        @Override
                        public void accept(Response<GetUserProtocolRequest.ProtocolResult> response) throws Exception {
                            if (response.isSuccess() && response.getResult() != null) {
                                UserProtocolInfo userProtocolInfo = response.getResult().userProtocolInfo;
                                // When the user has not agreed, the agreement screen slides up and
                                // today's date is not recorded, so the check repeats on the next
                                // launch; only an agreeing answer stores the date.
                                if (!userProtocolInfo.isAgree) {
                                    Intent intent = new Intent(HomeMainFragmentActivity.this, AgreementActivity.class);
                                    intent.putExtra("userProtocolInfo", userProtocolInfo);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
                                } else {
                                    TeamPrefs.setAgreementCheckDate(DateUtil.currentDate());
                                }

                            }
                        }
                    });
        }
    }

    private void fetchAppAuthInfo() {
        HasAppAuthRequest hasAppAuthRequest = new HasAppAuthRequest(new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean hasAuth) {
                        // Stores whether the user has app-management rights; on error the
                        // previously stored value stays.
                        TeamPrefs.setAppManager(hasAuth);
                    }

            @Override
            protected void onError(NetworkException e) {

            }
        });
        NetworkManager.getInstance().send(hasAppAuthRequest);
    }

    /**
     * Watches screen on/off, unlock, and the notification-cleared broadcast with one receiver. The
     * receiver is kept in a field so onDestroy can unregister it.
     */
    private void registerScreenReceivers() {
        //on下面，2行解锁事件，1行关闭屏幕
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        //通知栏清除广播
        filter.addAction("com.melvenix.client.notify.cancel.broadcast");

        //注册广播
        lockScreenReceiver = new LockScreenReceiver();
        registerReceiver(lockScreenReceiver, filter);
    }

    private void updateLaunchState() {
        // Copies the mobile first-login flag into the colleague-origin tips preference.
        AppPrefs.setGetColleaguesOriginTips(UserPrefs.isMobileFirstLogin());
    }

    //锁屏指引
    private void showCreateGesturePasswordIfNeeded() {
        // Opens the gesture-password setup screen once and then clears the flag, so it is not
        // shown again on the next home launch.
        if (AppPrefs.isLostLock()) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "HomeMain");
            ActivityIntentTools.openActivityWithBundle(HomeMainFragmentActivity.this, CreateGesturePasswordActivity.class, bundle);
            AppPrefs.setLostLock(false);
        }
    }

    //是否需要弹出公司指引
    private void showCompanyGuidance(){
        // Opens the company guidance page only for an admin, in a company (not personal) space,
        // with the report flag set and the guidance setting equal to 1.
        String url=AppConfig.host+"/cloudwork/team/index.html";
        //只有管理员 && 标记开启 && 企业空间 && 指引配置为1
        if (Me.get().isAdmin() && EventReporter.ReportFlags.enabled
                &&!UserPrefs.isPersonalSpace()&& 1 == TeamPrefs.getInt("company_value_guidance")) {
            WebLauncher.openUrlTitled(this,url,getString(R.string.contact_company_guide_title));
        }
        // The flag is cleared whether or not the page was shown, so the guidance is only
        // considered on the first home creation after the flag is set.
        EventReporter.ReportFlags.enabled = false;
    }

    /**
     * Runs before setContentView, so the complete-name screen is started before the home layout
     * exists.
     */
    private void checkContactCompleteName(){
        if (UserPrefs.isMobileFirstLoginTwo() && UserPrefs.getShowCompleteInfo()) {
            // 只有手机号是有效的才弹框
            // 获取录入的手机或者邮箱. 看看是否有效
            if (ImageCaptureUtil.isValidPhoneNumber(Me.get().userName)) {
                Intent intent = new Intent();
                intent.setClass(HomeMainFragmentActivity.this, ContactCompleteNameActivity.class);
                startActivity(intent);
            } else {
                // 如果无效则不弹框
                return;
            }
        }
    }

    /**
     * 开启小云助理
     */
    private void enableXiaoYunZhuLi() {
        // Sends the enable request only for assistant-group teams whose stored flag is still
        // false. On success the flag is written; errors are ignored and leave it unset.
        if (TeamPrefs.isXiaoYunAssistantGroup() && !CurrentUser.getInstance().getBoolean3(
                "XiaoYunZhuLi_single_chat_enabled", false)) {
            NetworkManager.getInstance().sendWithFlag(true, new EnableXiaoYunZhuLiRequest(new Response.ResponseCallback<String>() {
                @Override
                protected void onSuccess(String result) {
                    onEnableResult(result);
                }

                protected void onEnableResult(String result) {
                    CurrentUser.getInstance().putPrefixedBoolean("", "XiaoYunZhuLi_single_chat_enabled", true);
                }

                @Override
                protected void onError(NetworkException exception) {

                }
            }));
        }
    }

    /**
     * Builds the tab bar and its click handling, then starts observing the menu. The adapter and
     * list must exist before observeMenuData, because the observer returns early without the
     * adapter.
     */
    private void initView() {
        tabDivider = findViewById(R.id.tab_divider);
        menuRecyclerView = findViewById(R.id.footer_grid_menu);
        tabMenuItems = new ArrayList<>();
        tabMenuAdapter = new TabMenuAdapter(this, tabMenuItems);
        tabMenuAdapter.setMenuItemListener(new TabMenuAdapter.OnMenuItemListener() {
            @Override
            public void onItemSelected(int position) {
                // Ignores clicks that arrive after onDestroy has set mDestroyed.
                if (mDestroyed) {
                    return;
                }
                if (position != tabMenuAdapter.getSelectedIndex() && tabMenuAdapter != null) {
                    tabMenuAdapter.setSelectedIndex(position);
                }
                if (tabMenuItems.get(position).menuType == MenuType.WORKBENCH) {
                    AnalyticsUtils.trackEvent("FirstPage");
                }
                // selectTab runs even when the position is already selected, which re-attaches the
                // same fragment.
                selectTab(position);
            }

            @Override
            public void onItemLongClick(int position) {

            }

            // Handles a second tap on the already selected tab. On the message tab the fragment
            // gets onActivityDetached; on a Refreshable tab it is refreshed; any other case falls
            // through to a normal selection.
            @Override
            public void onItemSecondaryClick(int position) {
                Fragment fragment = findFragment(currentTabKey);
                Fragment msgFragment = findFragment(MenuType.MESSAGE.getStaticKey());

                if (position == tabMenuAdapter.getSelectedIndex()) {
                    if (fragment != null && fragment == msgFragment) {
                        if (fragment instanceof ActivityLifecycleListener) {
                            ((ActivityLifecycleListener) fragment).onActivityDetached(HomeMainFragmentActivity.this);
                        }
                        return;
                    } else if (fragment instanceof Refreshable) {
                        ((Refreshable) fragment).refresh();
                        return;
                    }
                }
                onItemSelected(position);
            }
        });
        menuRecyclerView.setAdapter(tabMenuAdapter);
        // The view model is scoped to this activity, so it survives configuration changes and the
        // menu is not lost when the activity is recreated.
        homeMenuViewModel = ViewModelProviders.of(this).get(HomeMenuViewModel.class);
        observeMenuData();
    }

    /**
     * 切换到对应的 tag
     */
    private void selectTab(int curtabIndex) {
        if (tabMenuItems == null || tabMenuItems.isEmpty()
                || curtabIndex < 0 || curtabIndex >= tabMenuItems.size()) {
            return;
        }

        if (ActivityStateUtils.isFinishingOrDestroyed(this)) {
            return;
        }

        TabMenuItem item = tabMenuItems.get(curtabIndex);

        Fragment currFragment = findFragment(currentTabKey);
        Fragment targetFragment = findFragment(item.getKey());
        // Re-selecting the tab that is already showing only notifies the fragment with
        // onActivityAttached, but the switch below still runs with the same fragment on both
        // sides.
        if (currFragment != null && currFragment == targetFragment) {
            if (currFragment instanceof ActivityLifecycleListener) {
                ((ActivityLifecycleListener) currFragment).onActivityAttached(HomeMainFragmentActivity.this);
            }
            setCurrentFragment(currFragment);
        } else {
            switch (item.menuType) {
                case MESSAGE:
                    if (targetFragment == null) {
                        targetFragment = ModuleManager.getInstance().getModule(MenuType.MESSAGE.getStaticKey()).createFragment();
                    }
                    // Message and workbench fragments are told whether a contacts or an
                    // application tab exists. The flag is set before switchFragment so it is in
                    // the arguments when the fragment is shown.
                    setFragmentHideForTab(targetFragment, isContactsTabShown());

                    break;
                case CONTACTS:
                    if (targetFragment == null) {
                        targetFragment = ModuleManager.getInstance().getModule(MenuType.CONTACTS.getStaticKey()).createFragment();
                    }
                    AnalyticsUtils.trackEvent("kpi_contact");
                    break;
                case WORKBENCH:
                    if (targetFragment == null) {
                        targetFragment = ModuleManager.getInstance().getModule(MenuType.WORKBENCH.getStaticKey()).createFragment();
                    }
                    setFragmentHideForTab(targetFragment, isAppTabShown());
                    break;
                case APPLICATION:
                    if (targetFragment == null) {
                        targetFragment = ModuleManager.getInstance().getModule(MenuType.APPLICATION.getStaticKey()).createFragment();
                    }
                    break;
                case FEED:
                    if (targetFragment == null) {
                        targetFragment = ModuleManager.getInstance().getModule(MenuType.FEED.getStaticKey()).createFragment();
                    }
                    break;
                case ME:
                    if (targetFragment == null) {
                        targetFragment = ModuleManager.getInstance().getModule(MenuType.ME.getStaticKey()).createFragment();
                    }
                    break;
                case WORKFLOW:
                case SCHEDULE:
                case KNOWLEDGE:
                case ECOSYSTEM:
                case CLOUDDISK:
                case CUSTOM:
                    // All light-app menu types share CustomLightAppFragment, built from the item's
                    // app id and its tab position.
                    if (targetFragment == null) {
                        targetFragment = CustomLightAppFragment.newInstance(item.getAppId(), curtabIndex);
                    }
                    break;
                case MODULE:
                    if (targetFragment == null) {
                        // MODULE tabs look up their module by the item's own key rather than by a
                        // fixed MenuType key.
                        targetFragment = ModuleManager.getInstance().getModule(item.getKey()).createFragment();
                    }
                    break;
            }
        }

        // currentTabKey is updated only after the switch, so switchFragment receives the outgoing
        // fragment as currFragment.
        switchFragment(R.id.homemain_content_fg_layout, currFragment, targetFragment, item.getKey());
        setCurrentFragment(targetFragment);
        currentTabKey = item.getKey();
    }

    /**
     * 处理被登出操作
     */
    private boolean handleBadTokenKickOut(Intent intent) {
        if (intent.getBooleanExtra("bad_token_kick_out", false)) {
            // not a crash, just log the call stack
            Logger.log("yzj-im", "homemain handleBadTokenKickOut, call stack（非crash）: " + Log.getStackTraceString(new Throwable("foo")));
            // The int 1 is boxed and used as the token, so only callbacks and messages posted with
            // a token equal to Integer 1 are removed.
            MelvenixApplication.mainHandler.removeCallbacksAndMessages(1);
            // Failures while notifying modules are printed and swallowed so the logout still
            // completes.
            try {
                UserWrapper userWrapper = new UserWrapper();
                userWrapper.setOpenId(Me.get().openId);
                userWrapper.setOid(Me.get().oId);
                userWrapper.setName(Me.get().name);
                userWrapper.setUserName(Me.get().userName);
                userWrapper.setEmail(Me.get().email);
                userWrapper.setState(153);
                ModuleManager.getInstance().notifyUserChanged(userWrapper);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String tip = intent.getStringExtra("bad_token_kick_out_error");
            boolean wipeAllUserInfo = intent.getBooleanExtra("bad_token_kick_out_is_user_info_wiped", false);

            Intent loginIntent = null;
            Bundle bundle = null;
            // When all user info was wiped, every local datum is cleared and login opens on the
            // phone fragment. Otherwise only the session is cleared, a logout request is sent and
            // caches are cleaned, and login opens on the XT fragment. The error tip goes under a
            // different key on each path.
            if (wipeAllUserInfo) {
                ActivityIntentTools.clearAllData(HomeMainFragmentActivity.this);
                bundle = new Bundle();
                bundle.putString("ErrorMsg_Phone", tip);
                bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());

                loginIntent = new Intent(HomeMainFragmentActivity.this, LoginActivity.class);
            } else {
                ActivityIntentTools.clearSessionData();
                NetworkManager.getInstance().send(new LogoutRequest(null));
                CacheCleaner.logoutInBackground(getApplicationContext());
                LoginHelper.logout(getApplicationContext());

                bundle = new Bundle();
                bundle.putString("ErrorMsg_Xt", tip);
                bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());

                loginIntent = new Intent(HomeMainFragmentActivity.this, LoginActivity.class);
            }
            loginIntent.putExtras(bundle);
            // CLEAR_TOP removes activities above an existing login screen instead of stacking a
            // new one.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            return true;
        }
        return false;
    }

    /**
     * Without a URI host, only the beta update check runs. The host "start" does nothing, not even
     * the update check, and any other host has its full URI routed through SchemeRouter.
     */
    private void handleDeepLink(Intent intent) {
        if (intent == null) {
            checkBetaUpdate();
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            checkBetaUpdate();
            return;
        }

        final String host = data.getHost();
        if (host == null) {
            checkBetaUpdate();
            return;
        }

        if (host.equals("start")) {
            return;
        } else {
            String originalUrl = data.toString();
            SchemeRouter.openAppUrl(this, originalUrl, null);
        }
    }

    @Override
    public View getMenuView() {
        return menuRecyclerView;
    }

    /**
     * Returns the same tab grid as getMenuView.
     */
    public View getBottomView() {
        return menuRecyclerView;
    }

    @Override
    public void hideMenu() {
        // Only the divider above the tab bar is hidden; the tab grid keeps its visibility.
        if (tabDivider != null) {
            tabDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMenu() {
        if (tabDivider != null) {
            tabDivider.setVisibility(View.VISIBLE);
        }
    }

    /** Opens the side drawer (the "me" page). */
    public void openDrawer() {
        homeDrawer.openDrawer();
    }

    @Override
    public void onMenuStateChanged() {
        homeDrawer.openDrawer();
        homeFooter.refreshLoginStatus(null);
    }

    /**
     * Moves the whole task to the background instead of finishing; the result reports whether it
     * moved.
     */
    @Override
    public boolean isMenuEnabled() {
        return moveTaskToBack(true);
    }

    public List<CommonAdList> getCommonAdList() {
        return commonAdList;
    }


    /**
     * Replaces the tracked fragment; the previous reference is simply dropped.
     */
    public void setCurrentFragment(Fragment fragment) {
        this.currentFragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Handles only the first back key-down; repeats from holding the key go to super. Back first
     * closes the drawer, then goes to the app-center fragment on that tab, then to the current
     * fragment's onBackPressed. If none of these consume it, the task is moved to the background,
     * so back never finishes this activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                if(homeDrawer.isOpened()) {
                    homeDrawer.closeDrawer();
                    return true;
                }

                // On the application tab the back press is always consumed here when the fragment
                // is an AppCenterFragment, whatever it does with it.
                if (currentTabKey.equals(MenuType.APPLICATION.getStaticKey())) {
                    if (findFragment(currentTabKey) instanceof AppCenterFragment) {
                        AppCenterFragment fragment = ((AppCenterFragment) findFragment(currentTabKey));
                        if(null != fragment) {
                            fragment.handleBackPressed();
                        }
                        return true;
                    }
                }

                if (currentFragmentRef != null && currentFragmentRef.get() != null && currentFragmentRef.get() instanceof ActivityLifecycleListener) {
                    if (((ActivityLifecycleListener) currentFragmentRef.get()).onBackPressed()) {
                        return true;
                    }
                }
                // The result of moving the task back is not needed; the key event is consumed
                // either way.
                isMenuEnabled();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows a 1 on the workbench badge only when the caller reports unread items, TeamPrefs
     * agrees, and the workbench tab is not selected; otherwise 0. Because != and && bind tighter
     * than ?:, selecting the workbench tab gives 0 even with unread items.
     */
    public void updateWorkbenchBadge(boolean hasUnReadCount) {
        if (tabMenuAdapter == null) {
            return;
        }

        tabMenuAdapter.updateUnreadCount(
                tabMenuAdapter.indexOfMenuType(MenuType.WORKBENCH),
                hasUnReadCount && TeamPrefs.hasWorkBenchUnreadCount() && tabMenuAdapter.getSelectedIndex()
                        != tabMenuAdapter.indexOfMenuType(MenuType.WORKBENCH) ? 1 : 0
        );
    }

    @Override
    /**
     * 重写activity的finish函数，增加进入退出动画
     */
    public void finish() {
        // The zoom transition replaces the default exit animation on every finish, including the
        // early ones in onCreate and onNewIntent.
        super.finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go first to the tracked fragment if it is still alive, then to the drawer and
        // footer, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragmentRef != null) {
            Fragment currentFragment = currentFragmentRef.get();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        homeDrawer.onActivityResult(requestCode, resultCode, data);
        homeFooter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("yzj-im", "HomeMain onCreate");

        // Tags crash reports with the person id only when one is known.
        if (!TextUtils.isEmpty(Me.get().id)) {
            CrashReport.putUserData(getApplicationContext(), "personId", Me.get().id);
        }

        // A forced logout ends the activity before the layout, EventBus or instance are set up.
        if (handleBadTokenKickOut(getIntent())) {
            finish();
            return;
        }

        checkContactCompleteName();

        setContentView(R.layout.fag_homemain_content);
        XlogManager.getInstance().setUser(Me.get().getUserId(), Me.get().open_eid, DeviceIdManager.getInstance().getDeviceId());
        // Registers for onFetchErpInfo and onFetchMenuInfo; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setTransparentStatusBar();
        AppPrefs.setLogin(true);

        updateLaunchState();

        showCompanyGuidance();
        showCreateGesturePasswordIfNeeded();
        loadColleagueData();

        // Assigned before initView, so getActiveInstance returns this activity while the tabs are
        // still being built.
        instance = HomeMainFragmentActivity.this;
        handleShareFromOuter();
        handleDeepLink(getIntent());
        // initView must come after setContentView and before parsePushIntent, since it finds the
        // tab grid by id and starts the menu load.
        initView();
        // Modules get this activity as lifecycle and listener before the user and language are
        // pushed to them.
        registerSdkCallbacks();
        syncUserInfoToSdk();

        registerScreenReceivers();
        parsePushIntent(getIntent(), savedInstanceState);

        // Push registration runs only when the user has message receiving enabled.
        if (UserPrefs.isEnableReceiveMsg()) {
            PushRegistrar.registerPush(this);
        }

        subscribePublicAccounts();
        initErpInfo();
        // 启动弹层广告
        PopAdManager popAdManager = new PopAdManager();
        popAdManager.start(this);
        LoadingHelper.loadAllAds("all");

        checkUserProtocol();
        ListenerRegistry.addListener(this);
        fetchAppAuthInfo();
        AnalyticsUtils.onHomeCreate();
        AppListManager.loadAppsAsync(false);
        AppListManager.refreshAppList(false, false);
        // Both report counters restart at zero for each creation of the home screen.
        EventReporter.ReportCounters.retryCount = 0;
        EventReporter.ReportCounters.sentCount = 0;

        MiniAppLauncher.getInstance().openMiniApp("common", "miniapp://common");

        // Group classification types are fetched only when the stored preference asks for it.
        if (AppPrefs.getPrefs().getBoolean("fetch_group_filter", false)) {
            GroupClassifyManager.fetchClassifyTypes(0L);
        }
        PreFetchReadManager.getInstance().addAllGroupsWork();
        // Needs the nav_view from the layout set above, so it cannot move before setContentView.
        homeDrawer.initView(findViewById(R.id.nav_view));
        homeFooter.onCreate();
        // The token request is sent only when no group fetch time is cached for this customer
        // number, using the open token, environment name and device id.
        if (TextUtils.isEmpty(Cache.getGroupLastFetchTime(EmpAccount.getInstance().getCust3gNo()))) {
            AuthTokenRequest zipRequest = new AuthTokenRequest(new Response.ResponseCallback<AuthTokenRequest.TokenResult>() {

                @Override
                protected void onSuccess(AuthTokenRequest.TokenResult tokenResult) {
                    onTokenResult(tokenResult);
                }

                @Override
                protected void onError(NetworkException e) {

                }

                protected void onTokenResult(AuthTokenRequest.TokenResult tokenResult) {

                }
            });
            zipRequest.setParams(NetworkConfig.getInstance().getOpenToken(), AppConfig.envName, DeviceIdManager.getInstance().getDeviceId(), "");
            NetworkManager.getInstance().send(zipRequest);
        }

        BatteryOptimizationHelper.checkBatteryOptimization(this, false);

        // Offers the notification settings dialog whenever the app's notifications are turned off;
        // the dialog itself applies the dismissal count.
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!enabled) {
            showNotificationPermissionDialog();
        }
        NotifyManager.getInstance().removeDeprecatedChannels();
        RescueAlarmHolder.getInstance().setAutoUpload(false);
        ScreenShotModel.getInstance().startListening();
        // Runs on the database executor so this database work stays off the main thread.
        IMExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MsgCacheItem.cancelAllSending();
            }
        });

        // markRunningToFail is scheduled only when that TeamPrefs feature is on, and also runs on
        // the database executor.
        if (TeamPrefs.isFeatureAlwaysOn()) {
            IMExecutors.getDbExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ReadMsgTaskManager.markRunningToFail();
                }
            });
        }
        ElbsLocationManager.getInstance().onStart();
        AppInitUtils.init();
        FileSafeUtils.fetchConfig(true);
        enableXiaoYunZhuLi();
        MeetingCallFactory.INSTANCE.setHelperEnabled();
    }

    /**
     * mDestroyed is set so tab clicks arriving later are ignored. EventBus and the listener
     * registry are unregistered, and the drawer, footer and location manager are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        EventBus.getDefault().unregister(this);

        AppConfig2.failedAttempts = 0;
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // as after the forced-logout return in onCreate, so the exception is swallowed.
        try {
            this.unregisterReceiver(lockScreenReceiver);
        } catch (Exception e) {
        }

        ListenerRegistry.removeListener(this);
        AppUpdateManager updateChecker = AppUpdateManager.getInstance();
        updateChecker.setUpdateCallback(null);

        PopAdDialog.getInstance(this).resetInstance();
        homeDrawer.onDestroy();
        homeFooter.onDestroy();

        ElbsLocationManager.getInstance().onRelease();
    }

    /**
     * The menu is reloaded from local data only when the user has an erp id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchErpInfo(ErpInfoEvent event) {
        if (!TextUtils.isEmpty(Me.get().erpId)) {
            homeMenuViewModel.loadLocalMenu();
        }
    }

    /**
     * ThreadMode.MAIN matters here because LiveData.setValue must be called on the main thread;
     * the new items reach the menu observer at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchMenuInfo(MenuSnapshot snapshot) {
        homeMenuViewModel.getMenuLiveData().setValue(snapshot.menuItems);
    }

    /**
     * Handles later launches of the running activity in order: an exit request, a forced logout,
     * the gesture lock, a push payload, then tab selection. setIntent is not called, so
     * getIntent() still returns the original launch intent while the flags are read from the new
     * one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("yzj-im", "HomeMain onNewIntent");

        boolean needExit = intent.getBooleanExtra("exit", false);
        if (needExit) {
            finish();
            return;
        }

        if (handleBadTokenKickOut(intent)) {
            finish();
            return;
        }

        // When the app is flagged and gesture unlock is required, the unlock screen is shown and
        // the rest of the intent, including any push payload, is not handled.
        if (AppPrefs.isFeatureDisabled() && AppConfig2.gestureUnlockRequired) {
            Intent i = new Intent(this, UnlockGesturePasswordActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            AppConfig2.gestureUnlockRequired = true;
            return;
        }

        // A null bundle means the restore check is skipped and the push is always handled here.
        parsePushIntent(intent, null);

        // Switches tabs only when typed persons are cached and the tab bar exists: to the message
        // tab when the intent asks for it, otherwise to the workbench. An index outside the list
        // is ignored by selectTab.
        if (Cache.hasTypedPersons() && tabMenuAdapter != null) {
            int index;
            if (intent.getBooleanExtra("intent_homeMain_goto_newsMsgfragment", false)) {
                index = tabMenuAdapter.indexOfMenuType(MenuType.MESSAGE);
            } else {
                index = tabMenuAdapter.indexOfMenuType(MenuType.WORKBENCH);
            }
            if (index != tabMenuAdapter.getSelectedIndex()) {
                tabMenuAdapter.setSelectedIndex(index);
            }
            selectTab(index);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards permission results to the light-app PermissionManager after the framework has
        // dispatched them.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to 1, the "nothing restored" value, when no index was saved.
        currentIndex = savedInstanceState.getInt("CurrentIndex", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
        setTransparentStatusBar();

        // The RefreshEvent is posted 400 ms after resume, from the main handler, so badge counts
        // are recomputed once the screen is back.
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BusProvider.post(new RefreshEvent());
            }
        }, 400);

        // Clears posted notifications whenever the home screen is resumed.
        PushRegistrar.clearNotifications(HomeMainFragmentActivity.this);
        EventTracker.reportPushArrived();
        CastManager.getInstance().showNotificationIfConnected();

        homeDrawer.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putBoolean("onSaveInstanceStateCalled", true);
        // The index is saved only after initView has created the adapter; onRestoreInstanceState
        // reads it back into currentIndex.
        if (tabMenuAdapter != null) {
            int index = tabMenuAdapter.getSelectedIndex();
            outState.putInt("CurrentIndex", index);
        }
    }

    @com.squareup.otto.Subscribe
    public void saveDisplayPhone(GroupEvent contactEvent) {

    }

    /**
     * Otto delivers events on the thread that posted them, so the badge update is moved to the UI
     * thread before it touches the adapter.
     */
    @com.squareup.otto.Subscribe
    public void onUnreadChanged(final RefreshEvent refreshEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUnreadBadges(refreshEvent);
            }
        });
    }
}
