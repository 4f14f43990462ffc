/*
 * Runs the launch splash screen, deciding where the app goes after a cold or warm start. onCreate
 * drops duplicate launches, reports Huawei push clicks, exits on low storage, handles a login deep
 * link, and then shows the privacy page or asks for storage permission before checkAndGoNext.
 * loadAd shows a cached or downloaded "index" ad, a company logo or the default image, driving the
 * two shared flags adReady and timeUp through timers, a Handler and the ad callbacks. waitAndEnter
 * polls those flags on a worker thread, and enterNextPage then runs the upgrade steps and routes
 * to login, guide, data migration or the home screen. getIntent is overridden, so every step reads
 * the forwarded "nextIntent" when start() supplied one.
 */
package com.melvenix.android.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechUtility;
import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.LaunchState;
import com.melvenix.android.config.LoginHelper;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.prefs.AdPrefs;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.domain.PushMessage;
import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.service.CancellableThread;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.push.HuaWeiMessageReceiver;
import com.melvenix.android.update.UpgradTo30;
import com.melvenix.android.update.Upgrade509;
import com.melvenix.android.update.Upgrade608;
import com.melvenix.android.update.Upgrade700;
import com.melvenix.android.update.Upgrade7010;
import com.melvenix.android.update.Upgrade810;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DeviceModelUtils;
import com.melvenix.android.util.FileChecker;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.LoadingHelper;
import com.melvenix.android.util.ObjectHolder;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.client.channel.ChannelUtils;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.melvenix.android.config.AppConfig;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.DeepLinkLoginHelper;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.analytics.CountlyHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.helper.DbIndexChecker;
import com.galvonex.erp.launcher.LauncherAliasManager;
import com.galvonex.erp.model.symbol.ErpSymbolTable;
import com.galvonex.guide.GuideActivity;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogConfig;
import com.galvonex.log.XlogManager;
import com.galvonex.meeting.scheme.MeetingSchemeActivity;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.okhttp.NetworkConfig;
import com.galvonex.privacy.StartPrivacyActivity;
import com.galvonex.shortcut.ShortcutHelper;
import com.galvonex.ad.AdTracker;
import com.galvonex.ui.activity.DataMigrateActivity;
import com.galvonex.utils.CrashReportHelper;
import com.galvonex.utils.DeviceIdManager;
import com.galvonex.utils.PersonDbMigration;
import com.galvonex.utils.SoundPlayer;
import com.galvonex.utils.StatusBarHelper;
import com.galvonex.utils.SyncStrategy;
import com.galvonex.web.core.WebManager;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams;

import io.reactivex.Observable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseFragmentActivity {

    /**
     * Uri.equals compares the full string form, so a push launch matches only when its data is
     * exactly this string, including the trailing "?".
     */
    private static final Uri HW_PUSH_SCHEME_URI = Uri.parse("hwpushscheme://com.melvenix.client.hwpush/deeplink?");
    /**
     * One of the two gates polled by waitAndEnter. It starts true and is cleared only on the
     * no-ad, logged-out path in loadAd, where a delayed 0x11 message sets it again.
     */
    private AtomicBoolean adReady = new AtomicBoolean(true);
    /**
     * Second gate for waitAndEnter, set by whichever timer, ad callback or returning activity
     * finishes the splash wait.
     */
    private AtomicBoolean timeUp = new AtomicBoolean(false);

    private ImageView adView;
    private ImageView middlePicView;
    private ImageView adFullView;
    private TextView erpTipsView;
    private String adDetailUrl;
    /**
     * Display mode passed to ImageLoaderUtils for the ad image. Full-screen ads reset it to 0
     * before loading.
     */
    private int adImageMode = 0;
    private TextView companyNameView;
    private ImageView companyLogoView;
    private LinearLayout companyLogoLayout;
    /**
     * Set by checkEmuiIntentFlags from the launch flags and sent to the home screen by goHome on
     * EMUI.
     */
    private boolean openNewsTab = false;

    private CountDownTimer splashTimer;

    private Handler mHandler;

    private String source;
    private String thirdToken;
    private String userName;
    /**
     * Id of the background ad-selection task, kept so onDestroy can cancel it.
     */
    private int taskId;


    private void initSdkInfo() {
        // Config is filled step by step. Any exception leaves the remaining fields unset, but the
        // finally block still initializes the log manager with what was set.
        XlogConfig config = new XlogConfig();
        try {
            config.setClientId(EnvConfig.getAppId());
            config.setDebug(false);
            config.setDeviceId(DeviceIdManager.getInstance().getDeviceId());
            config.setUserId(Me.get().getUserId());
            config.seteId(Me.get().open_eid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            XlogManager.getInstance().init(MelvenixApplication.getContext(), config);
        }
    }

    private String token;
    private String tokenSecret;

    /**
     * Caches the stored credentials; clearUserIfChanged needs them to decide whether a third-party
     * user name matches the current session, so init calls this first.
     */
    private void loadTokens() {
        token = UserPrefs.getToken();
        tokenSecret = UserPrefs.getTokenSecret();
        AppConfig2.init();
    }

    private void initViews() {
        adView = (ImageView) findViewById(R.id.iv_ad);
        adFullView = (ImageView) findViewById(R.id.iv_ad_full);
        middlePicView = (ImageView) findViewById(R.id.img_pic_middle);
        erpTipsView = (TextView) findViewById(R.id.tv_erp_tips);
        companyLogoLayout = (LinearLayout) findViewById(R.id.ll_show_company_logo_and_name);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        companyLogoView = (ImageView) findViewById(R.id.iv_company_logo);
        // The company logo block stays hidden until showCompanyLogo displays it, when no ad is
        // chosen and the new-splash flag is "1".
        companyLogoLayout.setVisibility(View.GONE);

        // Order matters: both methods can set middlePicView, and the ERP logo runs second, so on a
        // Huawei channel with a known ERP id the ERP logo replaces the slogan.
        showHuaweiSlogan();
        showErpLogo();
    }

    private void showPrivacyPage() {
        // Request code 4 is handled in onActivityResult. Accepting starts SDK initialization; any
        // other result ends the process.
        startActivityForResult(new Intent(this,StartPrivacyActivity.class),4);
    }

    private boolean finishIfDuplicateLaunch() {
        // Only a relaunch into an existing task is treated as a duplicate. A root StartActivity
        // always continues.
        if (!isTaskRoot()) {
            Intent launchIntent = getIntent();

            String action = launchIntent.getAction();
            // A launcher-icon tap (MAIN plus LAUNCHER) on a running task just closes this splash,
            // so the existing task shows as it was.
            if (launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return true;
            }

            Uri intentData = launchIntent.getData();
            if (intentData != null && intentData.equals(HW_PUSH_SCHEME_URI)) {
                finish();
                return true;
            }
        }

        return false;
    }

    private boolean checkEmuiIntentFlags() {
        if (!"EMUI".equals(DeviceModelUtils.getRomName())) {
            return false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            int flags = intent.getFlags();
            // Flags are compared for exact equality, not by bit test. NEW_TASK alone, or exactly
            // SINGLE_TOP|NEW_TASK|REORDER_TO_FRONT, counts as a notification-style launch that
            // should open the news tab.
            if ((flags == (Intent.FLAG_ACTIVITY_NEW_TASK))
                    || (flags == (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))) {
                openNewsTab = true;
            } else {
                openNewsTab = false;
            }
        }

        return false;
    }

    private void requestPermissionsThenNext() {
        // Both callbacks continue to checkAndGoNext, so a denied storage permission does not stop
        // startup. It only affects what the later steps can write.
        requestPermissionsOrRun(1001,
                new PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, List<String> permissions) {
                        checkAndGoNext();
                    }

                    @Override
                    public void onDenied(int requestCode, List<String> permissions) {
                        checkAndGoNext();
                    }
                }, PermissionConstants.STORAGE_PERMISSIONS);
    }

    private void checkAndGoNext() {
        // Directories are created here, after the permission answer, so they are created with
        // whatever storage access was granted.
        FileChecker.initDirs();
        boolean isAppFisrtCreate = AppPrefs.isAppFirstCreate();
        if (isAppFisrtCreate) {
            // On the first creation, an empty "deviceID" in the "system" preferences triggers
            // bindDeviceId. The first-create flag is cleared before the call because bindDeviceId
            // may restart the process.
            String deviceId = getDeviceIdPref();
            if (TextUtils.isEmpty(deviceId)) {
                AppPrefs.setAppFirstCreate(false);
                bindDeviceId();
            }
        }

        AppPrefs.setAppFirstCreate(false);
        if (!AccountCheck.isLoggedIn() || UserPrefs.isPersonalSpace()) {
            // SchemeRouter.handleIntent returning true means it has taken over navigation, so the
            // splash ad flow is skipped.
            if (!SchemeRouter.handleIntent(this)) {
                loadAd();
            }
        } else {
            if (!SchemeRouter.handleIntent(this)) {
                loadAd();
            }
        }
    }

    private void showErpLogo() {
        //混合模式下不显示
        if (AppConfig.isMixed()) {
            return;
        }
        String erpId = Me.get().erpId;
        if (!TextUtils.isEmpty(erpId)) {
            ErpSymbolTable.ErpSymbol symbol = ErpSymbolTable.getSymbol(erpId);
            if (symbol != null) {
                middlePicView.setImageResource(symbol.logoRes);
            }
            // Tips are hidden for any non-empty ERP id, even when the symbol table has no entry
            // and the image is left unchanged.
            this.erpTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * 华为包显示华为slogan
     */
    private void showHuaweiSlogan() {
        try {
            String channel = ChannelUtils.getChannel();
            // Any exception from the channel lookup is caught, so a failure only leaves the
            // default image.
            if (!StringUtils2.isBlank(channel) && "huawei".equals(channel)) {
                middlePicView.setImageResource(R.drawable.lauchscreen_img_slogan1080_huawei);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAd() {
        Uri uri = getIntent().getData();
        // A "meeting" deep link bypasses the splash and ads entirely and is handed to the meeting
        // scheme screen with the forwarded intent.
        if (uri != null && TextUtils.equals(uri.getHost(), "meeting")) {
            MeetingSchemeActivity.start(this, getIntent());
            finish();
            return;
        }

        // Starts refreshing the "index" ads. Freshly downloaded ads can arrive later through the
        // bus as onADLoaded.
        LoadingHelper.loadAds("index");

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x11) {
                    // 0x11 is the delayed release of the adReady gate on the logged-out, no-ad
                    // path.
                    adReady.set(true);
                }
            }
        };

        // No cached ads and flag "0": the default image is shown with no countdown. timeUp is
        // already true, so entry depends only on adReady.
        if (!LoadingHelper.hasCachedAds("index") && "0".equals(TeamPrefs.getNewSplashFlag())) {
            adView.setImageResource(R.drawable.lauchscreen_img_1080);
            timeUp.set(true);

            if (!AccountCheck.isLoggedIn()) {
                // Logged-out users still see the default image for about 999 ms, because adReady
                // is cleared here and restored by the delayed 0x11 message.
                adReady.set(false);
                mHandler.sendEmptyMessageDelayed(0x11, 999L);
            }

            waitAndEnter();
        } else {
            // On this path only timeUp holds entry back, set by the 3 s timer, the error callback,
            // the logo timer or a returning ad page.
            adReady.set(true);
            taskId = BackgroundTask.submit(null, new BackgroundTask.NetworkTaskCallback<Object>() {
                // Written on the background thread in run and read in onSuccess. It ends as the
                // first cached ad that is active and either has no key or has no flag set, or null
                // when none qualifies.
                CommonAd candidateAd;

                @Override
                public void run(Object loginResult) throws AbsException {
                    CommonAdList cachedAds = LoadingHelper.readCachedAds("index");
                    if (cachedAds != null && cachedAds.ads != null && !cachedAds.ads.isEmpty()) {
                        for (int i = 0; i < cachedAds.ads.size(); i++) {
                            CommonAd ad = cachedAds.ads.get(i);
                            if (SyncStrategy.isAdActive(ad)) {
                                if (ad.key == null
                                        || !AdPrefs.isAdFlagSet(ad.key)) {
                                    candidateAd = ad;
                                    break;
                                }
                            }

                            // Reached only when the current ad does not qualify, so candidateAd
                            // stays null until a qualifying ad breaks out of the loop.
                            candidateAd = null;
                        }
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    if (candidateAd != null) {
                        companyLogoLayout.setVisibility(View.GONE);
                        // The detail URL is stored in the field because openAdDetail reads
                        // adDetailUrl, not the ad passed to it.
                        adDetailUrl = candidateAd.detailUrl;
                        adView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openAdDetail(candidateAd);
                            }
                        });

                        adFullView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAdDetail(candidateAd);
                            }
                        });

                        if (candidateAd.pictureUrl != null) {
                            String filePath = LoadingHelper.buildCachePath(candidateAd.pictureUrl,
                                    candidateAd.location);

                            // A cached image file is shown straight from disk. Otherwise
                            // onADLoaded loads the image from its URL and caches it for the next
                            // launch.
                            if (new File(filePath).exists()) {
                                ImageView imageView = adView;
                                if (candidateAd.bFullScreen) {
                                    adFullView.setVisibility(View.VISIBLE);
                                    imageView = adFullView;
                                    adImageMode = 0;
                                }

                                ImageLoaderUtils.displayImageWithCallbacks(StartActivity.this, "file://" + filePath,
                                        imageView, adImageMode, 850, new ImageLoadListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                // closeType 1 sets the ad's flag once it has been
                                                // displayed, and the selection loop and onADLoaded
                                                // skip flagged keys, so such an ad is shown only
                                                // once.
                                                if (candidateAd.closeType == 1) {
                                                    AdPrefs.setAdFlag(candidateAd.key, true);
                                                }

                                                AdTracker.trackExposure(candidateAd.key, "index");
                                            }
                                        });
                            } else {
                                onADLoaded(candidateAd);
                            }
                        }
                    } else {
                        // No usable ad and flag "1": the company logo replaces the ad. The 3 s
                        // countdown is cancelled because showCompanyLogo starts its own 650 ms
                        // timer.
                        if ("1".equals(TeamPrefs.getNewSplashFlag())) {
                            timeUp.set(true);
                            if (splashTimer != null) {
                                splashTimer.cancel();
                            }

                            showCompanyLogo();
                        } else {
                            adView.setImageResource(R.drawable.lauchscreen_img_1080);
                            waitAndEnter();
                            // With the default image, timeUp is set 500 ms later on the main
                            // thread. The 3 s splashTimer started below can also set it, and the
                            // earlier of the two ends the wait.
                            Observable.timer(500L, TimeUnit.MILLISECONDS)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new io.reactivex.functions.Consumer() {
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            onDelayElapsed((Long) o);
                                        }

                                        public void onDelayElapsed(Long aLong) {
                                            timeUp.set(true);
                                        }
                                    });
                        }
                    }
                }

                @Override
                public void onError(Object o, AbsException e) {
                    // A failed ad lookup releases the wait at once and cancels the countdown, so
                    // the default image shows only until the wait thread sees both flags.
                    timeUp.set(true);
                    adView.setImageResource(R.drawable.lauchscreen_img_1080);
                    waitAndEnter();

                    if (splashTimer != null) {
                        splashTimer.cancel();
                    }

                }
            });

            // Counts down 3 s with a tick about every second. For example, 2999 ms remaining gives
            // 2999 / 1000 = 2 in the 0x10 message. onFinish releases the wait.
            splashTimer = new CountDownTimer(3 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    long time = millisUntilFinished / 1000;
                    mHandler.obtainMessage(0x10, time).sendToTarget();
                }

                @Override
                public void onFinish() {
                    timeUp.set(true);
                    waitAndEnter();
                }
            };
            splashTimer.start();
        }

    }

    private void showCompanyLogo() {

        try {
            adView.setVisibility(View.GONE);
            companyLogoLayout.setVisibility(View.VISIBLE);
            // Usable height is the display height minus 100 dp in pixels, with the unconstrained
            // measured height of the logo block taken away below.
            int height = getWindowManager().getDefaultDisplay().getHeight() - ImageCaptureUtil.dip2px(this, 100.0F);
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            companyLogoLayout.measure(w, h);
            // Places the logo block roughly 37.5 percent down the free space: 0.6 / 1.6. Example:
            // if 100 dp converts to 300 px on a 2000 px display, height is 1700. A 200 px block
            // gives (1500 / 1.6) * 0.6 = 562.5, truncated to 562 px of top padding.
            int pad = (int) (((height - companyLogoLayout.getMeasuredHeight()) / 1.6) * 0.6);
            companyLogoLayout.setPadding(0, pad, 0, 0);
            if (Me.get().getCurrentCompanyName() != null) {
                companyNameView.setText(Me.get().getCurrentCompanyName());
            }

            String logUrl = TeamPrefs.getCurrentCompanyLogo();
            if (!TextUtils.isEmpty(logUrl)) {
                // A stored relative logo path is turned into a full URL. An empty value is passed
                // to the loader unchanged.
                logUrl = ImageUtils.toFullUrl(logUrl);
            }
            ImageLoaderUtils.displayTransformedImage(this, logUrl, companyLogoView, 0, true);
        } catch (Exception e) {
            // Any failure while laying out the logo skips the 650 ms display and goes straight to
            // the wait.
            waitAndEnter();
            return;
        }

        startDelayedTimer();
    }

    private void startDelayedTimer() {
        // A single 650 ms interval, so onTick does nothing useful and only onFinish releases the
        // wait.
        new CountDownTimer(650, 650) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timeUp.set(true);
                waitAndEnter();
            }
        }.start();
    }

    /**
     * 去登录页
     */
    private void goLoginPage() {
        Uri uri = getIntent().getData();

        if (uri != null) {
            Logger.debug("melvenix", uri.toString());
            // A non-empty "qing" parameter sends the user to phone login, copying every query
            // parameter of the link into the LoginActivity extras.
            String qing = uri.getQueryParameter("qing");
            if (!TextUtils.isEmpty(qing)) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                List<String> param = ImageCaptureUtil.parseQueryParams(uri
                        .getQuery());
                for (String key : param) {
                    intent.putExtra(key, uri.getQueryParameter(key));
                }

                startActivity(intent);
                overridePendingTransition(
                        R.anim.activity_in_from_right,
                        R.anim.hold);
                finish();
                return;
            }
        }

        // Without a remembered "login_user_name" the user is treated as new and sees the guide.
        // Otherwise the login screen opens.
        if (StringUtils2.isEmpty(EmpAccountManager.getInstance().getString("login_user_name"))) {
            GuideActivity.launch(this, false, true);
        } else {
            ActivityIntentTools.openLoginWithFragment(this);
        }
    }

    /**
     * 获取Uri，去首页
     */
    private void goHomeWithUri() {
        // A pending person database migration takes over startup. DataMigrateActivity receives the
        // forwarded intent, so the deep link survives the migration.
        if (PersonDbMigration.needsDbMigration()) {
            DataMigrateActivity.start(getIntent());
            finish();
            return;
        }

        DbIndexChecker.getInstance().checkIndexes(null);

        Uri uri = getIntent().getData();
        // Any data URI except the Huawei push placeholder is a deep link. Its query parameters
        // become extras for the home screen.
        if (uri != null && !uri.equals(HW_PUSH_SCHEME_URI)) {
            Intent intent = new Intent(this, HomeMainFragmentActivity.class);
            // 添加附加参数
            List<String> param = ImageCaptureUtil.parseQueryParams(uri
                    .getQuery());
            for (String key : param) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
            startActivity(intent);
        } else {
            // handleNetworkSwitch returning true means it has already opened the network switch
            // page, so goHome is skipped. The splash still finishes below.
            if (DeepLinkLoginHelper.getInstance().handleNetworkSwitch(this)) {
                // 已经跳转去切换网络页，不执行后续goHome操作
            } else {
                goHome();
            }
        }
        finish();
    }

    /**
     * 进入首页，EMUI 下带上推送消息
     */
    private void goHome() {
        Intent intent = new Intent();
        if ("EMUI".equals(DeviceModelUtils.getRomName())) {
            intent.putExtra("intent_homeMain_goto_newsMsgfragment", openNewsTab);
            // A push message held in ObjectHolder is attached once and then cleared, so a later
            // home launch does not show it again.
            PushMessage pushMessage = (PushMessage) ObjectHolder.getInstance().getObject();
            if (pushMessage != null) {
                PushMessage.helpPutIntentExtra(intent, pushMessage);
                ObjectHolder.getInstance().clear();
            }
        }
        intent.setClass(this, HomeMainFragmentActivity.class);
        // Home is opened without the post-login animation.
        intent.putExtra("LOGIN_PALY_ANIMATION", false);
        startActivity(intent);
    }

    private CancellableThread waitThread;

    /**
     * 等待广告和计时都就绪后进入下一页。
     */
    private void waitAndEnter() {

        // Only one wait thread is created. Later calls do nothing while waitThread is set, so
        // enterNextPage runs at most once per thread.
        if (waitThread == null) {
            waitThread = new CancellableThread() {
                @Override
                public void run() {
                    outter:
                    while (true) {
                        // Polls continuously until both gates are true or onDestroy cancels the
                        // thread. enterNextPage then runs on this worker thread, not the main
                        // thread.
                        if (!isCancelled()) {
                            if (adReady.get() && timeUp.get()) {
                                enterNextPage();
                                break outter;
                            }
                        } else {
                            break outter;
                        }
                    }
                }
            };
            waitThread.start();
        }
    }

    private void enterNextPage() {
        // Routing checks run in order: scheme router, deep-link login, stored login flag. Each
        // returns early once it has handled navigation.
        if (SchemeRouter.handleIntent(this)) {
            return;
        }

        if (DeepLinkLoginHelper.getInstance().handleLoginIntent(this)) {
            return;
        }

        boolean loggedIn = AppPrefs.isLogin();
        if (!loggedIn) {
            // A logged-out state marks user info as cleared and blanks the open token, so the
            // token checks below cannot find stale credentials later.
            AppPrefs.markUserInfosCleared();
            EmpAccountManager.getInstance().setOpenToken("");
            goLoginPage();
            return;
        }

        // Cache values are reset once after a login. The marker stops this from repeating on every
        // launch.
        if (!AppPrefs.isUserInfosCleared()) {
            CacheCleaner.resetCacheValues();
            AppPrefs.markUserInfosCleared();
        }

        if (!AppPrefs.isUpdatedTo30()) {
            UpgradTo30 upgrader = new UpgradTo30(this);
            // Needing the 3.0 upgrade sends the user to login and returns before the marker is
            // set, so the check runs again next launch.
            if (upgrader.needsUpgrade()) {
                ActivityIntentTools.openLoginWithFragment(this);
                return;
            }
            AppPrefs.markUpdatedTo30();
        }

        if (!AppPrefs.isUpdatedTo("5.0.9.1")) {
            new Upgrade509().runUpgrade();
        }

        if (!AppPrefs.isUpdatedTo("6_0_8")) {
            new Upgrade608().runUpgrade();
        }
        if (!AppPrefs.isUpdatedTo("7_0_0_1")) {
            new Upgrade700().runUpgrade();
        }

        if (!AppPrefs.isUpdatedTo("7_0_1_0")) {
            new Upgrade7010().runUpgrade();
        }

        if (!AppPrefs.isUpdatedTo("8_1_0_1")) {
            new Upgrade810().runUpgrade();
        }

        boolean upDbFailed = AppPrefs.isUpTo30Failed();
        if (!upDbFailed) {
            ActivityIntentTools.openLoginWithFragment(this);
            return;
        }

        String openToken = EmpAccountManager.getInstance().getOpenToken();
        // Empty open token goes to login. A third-party "source" extra forces the login fragment
        // even with a token. Otherwise the home route is used.
        if (StringUtils2.isEmpty(openToken)) {
            goLoginPage();
        } else if (StringUtils2.isNotEmpty(source)) {// 第三方启动登录
            ActivityIntentTools.openLoginWithFragment(this);
        } else if (!StringUtils2.isEmpty(openToken)) {
            goHomeWithUri();
        } else {
            goLoginPage();
        }
    }


    private boolean handleLoginScheme() {
        // 处理 login 协议：login?account=&password=
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            // Handles "login?account=&password=". A switch is needed only when logged out or when
            // the link's account differs from the stored login account. A same-account link falls
            // through to normal startup.
            if (uri != null && TextUtils.equals(uri.getHost(), "login")) {
                String newAccount = uri.getQueryParameter("account");
                String newPassword = uri.getQueryParameter("password");
                boolean loggedIn = AppPrefs.isLogin();
                if (!loggedIn || !TextUtils.equals(newAccount, UserPrefs.getLoginAccount())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                    intent.putExtra("account", newAccount);
                    intent.putExtra("password", newPassword);
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.activity_in_from_right,
                            R.anim.hold);
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    private void readThirdPartyParams() {
        source = getIntent().getStringExtra("source");
        thirdToken = getIntent().getStringExtra("third_token");

        // With "UrlEncoded" true the user name is decoded as UTF-8, so "a%40b" becomes "a@b" and
        // "+" becomes a space.
        if (getIntent().getBooleanExtra("UrlEncoded", false)) {
            try {
                userName = URLDecoder.decode(getIntent().getStringExtra("user_name"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            userName = getIntent().getStringExtra("user_name");
        }
        Logger.debug("Get param from third party application." + "hasThirdToken =" + !TextUtils.isEmpty(thirdToken));
    }

    private void clearUserIfChanged() {
        // thirdtoken不为空时清空之前用户
        if (StringUtils2.isNotEmpty(thirdToken)) {
            LoginHelper.logout(this);
        }

        // username不为空时，如果是当前登录用户，则保持登录状态，否则清空
        if (StringUtils2.isNotEmpty(userName)) {
            // A third-party user name keeps the session only when both cached tokens are non-empty
            // and the name equals the stored account. Anything else logs out.
            if (StringUtils2.isNotEmpty(token) && StringUtils2.isNotEmpty(tokenSecret) && userName.equals(UserPrefs.getUserAccount())) {
                return;
            } else {
                LoginHelper.logout(this);
            }
        }
    }

    /**
     * Receives "index" ads posted on the bus after BusProvider.register in onCreate. The cached-ad
     * path also calls it directly when the image file is missing.
     */
    @com.squareup.otto.Subscribe
    public void onADLoaded(final CommonAd ad) {
        if (ad != null && "index".equalsIgnoreCase(ad.location)) {
            // Uses the same eligibility rules as the cached selection: unflagged and active. An ad
            // with a blank picture URL still updates adDetailUrl but shows nothing.
            if (!AdPrefs.isAdFlagSet(ad.key) && SyncStrategy.isAdActive(ad)) {
                adDetailUrl = ad.detailUrl;
                if (StringUtils2.isBlank(ad.pictureUrl)) {
                    return;
                }

                ImageView imageView = adView;
                if (ad.bFullScreen) {
                    adFullView.setVisibility(View.VISIBLE);
                    imageView = adFullView;
                    adImageMode = 0;
                }

                ImageLoaderUtils.displayImageWithCallbacks(StartActivity.this,
                        ad.pictureUrl, imageView, adImageMode, 850, new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The loaded image is cached under the ad's location, so the next
                                // launch can take the file path in loadAd.
                                LoadingHelper.cacheImage(imageUri, ad.location);
                                adView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openAdDetail(ad);
                                    }
                                });

                                adFullView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openAdDetail(ad);
                                    }
                                });
                                AdTracker.trackExposure(ad.key, "index");

                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 is the ad detail page opened by openAdDetail. Returning from it releases both
        // gates and proceeds immediately.
        if (requestCode == 3) {
            timeUp.set(true);
            adReady.set(true);
            waitAndEnter();
        }else if(requestCode == 4){
            if(resultCode == RESULT_OK){
                final Context context = MelvenixApplication.getContext();
                DeviceIdManager deviceIdManager = DeviceIdManager.getInstance();
                // SDK setup waits for privacy acceptance. The device id is refreshed, and the
                // network user agent is rebuilt whenever the manager reports a reloaded id.
                deviceIdManager.refreshDeviceId(false,false);
                deviceIdManager.setReloadListener(deviceId -> {
                    initNetwork(deviceId);
                });
                CrashReportHelper.initCrashReport(context);
                CountlyHelper.syncDeviceId();
                initSdkInfo();
                //科大讯飞 appKey
                SpeechUtility.createUtility(context,"appid=YOUR_IFLYTEK_APP_ID");
                WebManager.initTbsCore(context);
                requestPermissionsThenNext();
            }else {
                // Declining privacy ends the process with exit code 10 instead of continuing
                // without consent.
                finish();
                Process.killProcess(Process.myPid());
                System.exit(10);
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openAdDetail(CommonAd ad) {
        if (!StringUtils2.isBlank(adDetailUrl)) {
            // The countdown is cancelled so the splash does not move on while the ad page is open.
            // Both branches use request code 3 to resume.
            if (splashTimer != null) splashTimer.cancel();
            com.dornemex.xuntong.lightapp.runtime.SchemeRouter.prefetchAd(ad);
            // Light-app links open through WebParams using their "appid" and "urlparam" query
            // values. Any other URL opens as a plain web page with the ad title.
            if (adDetailUrl.startsWith("cloudhub://lightapp")) {
                Uri uri = Uri.parse(adDetailUrl);
                String appId = uri.getQueryParameter("appid");
                String urlparam = uri.getQueryParameter("urlparam");
                WebLauncher.open(this, new WebParams.WebParamsBuilder().setAppId(appId).setUrlParams(urlparam).setStartReqCode(3));
            } else {
                WebLauncher.openUrlForResult(this, adDetailUrl, ad.title, 3);
            }
            AdTracker.trackClick(ad.key, "index");
        }
    }

    private static void initNetwork(String deviceId) {
        // Rebuilds the user agent, which includes device details, and applies it to the shared
        // network manager.
        NetworkConfig.refreshUserAgent();
        NetworkManager.getInstance().setUserAgent(NetworkConfig.getUserAgent());
    }


    private void init() {
        // Closes any running home screen, so navigation after the splash starts from a fresh
        // instance.
        HomeMainFragmentActivity.finishInstance();
        MelvenixDbBuilder.getHelper();

        loadTokens();
        // Must follow loadTokens, since the logout decision compares against the cached token and
        // secret.
        clearUserIfChanged();

        SoundPlayer.getInstance();
    }

    /**
     * Relaunches the app through a launcher alias. Index 0 is the default, and an ERP symbol whose
     * alias component is enabled chooses its own index from symbol.type.
     */
    public static void start(Intent intent) {

        String activityName = LauncherAliasManager.activityAliases[0];

        Intent launchIntent = new Intent();

        if (!TextUtils.isEmpty(Me.get().erpId)) {
            ErpSymbolTable.ErpSymbol symbol = ErpSymbolTable.getSymbol(Me.get().erpId);
            if (symbol != null) {
                if (LauncherAliasManager.getInstance().isComponentEnabled(symbol.type)) {
                    activityName = LauncherAliasManager.activityAliases[symbol.type];
                }
            }
        }

        launchIntent.setComponent(new ComponentName(MelvenixApplication.getContext(), activityName));

        if (intent != null) {
            // The caller's intent travels as "nextIntent". The getIntent override below returns
            // it, so routing acts on the forwarded intent.
            launchIntent.putExtra("nextIntent", intent);
        }

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK with CLEAR_TASK replaces the whole current task with the new splash.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        MelvenixApplication.getContext().startActivity(launchIntent);
    }

    public void restartApp() {
        final Context context = MelvenixApplication.getContext();

        Intent startApp = new Intent(context, StartActivity.class);
        // Starts a fresh splash, then kills this process, so the new launch runs in a new process.
        startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startApp);
        this.finish();
        Process.killProcess(Process.myPid());
    }


    public void bindDeviceId() {
        String deviceId = DeviceIdManager.getInstance().getDeviceId();
        // Without a device id the app restarts to try again. With one, the user agent, crash
        // reports and log manager all receive the id.
        if (TextUtils.isEmpty(deviceId)) {
            restartApp();
        } else {
            //需要在获取deviceId之后
            NetworkConfig.refreshUserAgent();
            NetworkManager.getInstance().setUserAgent(NetworkConfig.getUserAgent());
            CrashReport.setUserId(deviceId);
            XlogManager.getInstance().reloadDeviceId(deviceId);
        }
    }

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        // Every getIntent call in this class, including the data URI and extras checks, sees the
        // wrapped intent when "nextIntent" is present.
        return intent.hasExtra("nextIntent") ? (Intent) intent.getParcelableExtra("nextIntent") : intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything else and cleared in onPause and on the early exits. reportHuaweiPush
        // reads it to log cold versus warm launches.
        LaunchState.needsRestart = true;

        super.onCreate(savedInstanceState);

        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setNavigationBarMode(1);
        statusBarHelper.apply(this);

        if (finishIfDuplicateLaunch()) {
            LaunchState.needsRestart = false;
            // A push click is still reported even when this duplicate splash closes at once.
            reportHuaweiPush();
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        if (checkEmuiIntentFlags()) {
            LaunchState.needsRestart = false;
            reportHuaweiPush();
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        reportHuaweiPush();

        DeepLinkLoginHelper.getInstance().reset();
        ShortcutHelper.addShortcuts(this);
        setContentView(R.layout.act_start);
        BusProvider.register(this);
        // Less than 5 MB (5,242,880 bytes) free: a toast runs on its own Looper thread while the
        // main thread sleeps 1.5 s, then the process exits with code 10.
        if (ResourceUtils.getAvailableStorage() < 5 * 1024 * 1024L) {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(StartActivity.this.getApplicationContext(), getString(R.string.toast_rom_is_full), Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();

            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }

            finish();
            Process.killProcess(Process.myPid());
            System.exit(10);
            return;
        }

        // The login deep link finishes this activity when it switches accounts, so no views or
        // startup steps run.
        if (handleLoginScheme()) {
            return;
        }

        initViews();

        checkEmulator();

        readThirdPartyParams();

        init();

        // First run shows the privacy page, whose result continues in onActivityResult. Later runs
        // go straight to the permission request.
        boolean privacyIsRead = StartupSettings.isPrivacyRead();
        if(!privacyIsRead) {
            showPrivacyPage();
        }else {
            requestPermissionsThenNext();
        }
    }

    private void checkEmulator() {
        String device_emulator_model = "sdk,Droid4X-WIN,NoxW,XXEmulator,MEmu,tiantian";

        if (StringUtils2.isEmpty(device_emulator_model)) {
            return;
        }
        // The model must equal one list entry exactly, for example "MEmu", while iToolsAVM is
        // matched as a substring of the model.
        List<String> list = Arrays.asList(device_emulator_model.split(","));
        final String DEVICE_MODEL = ResourceUtils.NetworkUtils.getDeviceModel();
        //不能在模拟器中运行
        if (list.contains(DEVICE_MODEL)) {
            ToastUtils2.show(this, getString(R.string.toast_no_run_in_vm));
            finish();
        }
        //不可以在模拟器iToolsAVM上运行
        if (DEVICE_MODEL.contains("iToolsAVM")) {
            Toast.makeText(this, getString(R.string.toast_no_run_in_vm), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private String getDeviceIdPref() {
        SharedPreferences preferences = ResourceUtils.getContext().getSharedPreferences("system", Context.MODE_PRIVATE);
        // Returns an empty string when no device id is stored, which checkAndGoNext treats as not
        // yet bound.
        return preferences.getString("deviceID", "");
    }

    @Override
    protected void onDestroy() {
        LoadingDialogHelper.getInstance().dismissLoading();
        BusProvider.unregister(this);
        // Stops the ad lookup, countdown, wait thread and pending 0x11 message, so no timer or
        // callback can call waitAndEnter or navigate after destruction.
        BackgroundTask.getInstance().getTaskManager().cancel(taskId, true);
        if (splashTimer != null) {
            splashTimer.cancel();
        }

        if (waitThread != null) {
            waitThread.cancel();
            waitThread = null;
        }

        if (mHandler != null) {
            mHandler.removeMessages(0x11);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed, so the splash cannot be dismissed while it waits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After the first pause, later push reports count as warm launches.
        LaunchState.needsRestart = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void reportHuaweiPush() {
        if (getIntent() == null) return;
        // Only EMUI launches carrying "_push_msgid" are reported. Every extra is converted with
        // JSONObject.wrap, and a value that cannot be stored is skipped.
        if (DeviceModelUtils.isEmui() && getIntent().hasExtra("_push_msgid")) {
            Logger.info("yzj-im", "华为V3PUSH通知栏点击：" + (LaunchState.needsRestart ? "冷拉起" : "热拉起或后台被回收状态拉起"));
            // Intent启动模式
            Bundle bundle = getIntent().getExtras();
            JSONObject jsonData = new JSONObject();

            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    try {
                        jsonData.put(key, JSONObject.wrap(bundle.get(key)));
                    } catch (JSONException ignored) {
                    }
                }
            }

            Logger.debugLog("yzj-im", "Huawei Push V3 Data Intent: " + jsonData.toString());

            // 格式参照 {data: <jsonData>}
            JSONObject message = new JSONObject();
            try {
                message.put("data", jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The receiver gets a one-element array in the form [{"data": {...extras}}].
            JSONArray messageList = new JSONArray();
            messageList.put(message);

            HuaWeiMessageReceiver.handleNotificationClick(this, messageList.toString());
        }
    }
}
