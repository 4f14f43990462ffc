/*
 * Runs the daily attendance check-in home screen. onCreate builds the views and creates a
 * DailyAttendController presenter, which does the data work and reports back through the
 * DailyAttendContract.View2 callbacks: the sign list, the check-in button state, the map position
 * and the inside-area flag. The map controller, the record controller, the check-in state view and
 * the offline-upload tip view are each created once in onCreate and then driven by the forwarded
 * onResume, onPause, onSaveInstanceState and onDestroy calls. EventBus subscribers and a
 * location-provider broadcast receiver bring in further updates on the main thread. When no
 * account is logged in, onCreate returns early and the presenter and controllers stay null.
 */
package com.galvonex.checkin.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.resource.ScreenUtils;
import com.dornemex.eas.eclite.model.CsPubAppInfo;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.checkin.activity.DAttendSettingActivity;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.event.ClearFlagEvent;
import com.galvonex.checkin.event.FaceEnrollEvent;
import com.galvonex.checkin.event.FlagEvent;
import com.galvonex.checkin.event.SignDataEvent;
import com.galvonex.checkin.homepage.control.CheckinStateView;
import com.galvonex.checkin.homepage.control.DailyAttendAMapCtrl;
import com.galvonex.checkin.homepage.control.DailyAttendRecordCtrl;
import com.galvonex.checkin.homepage.control.OfflineUploadTipView;
import com.galvonex.checkin.homepage.model.CheckInModel;
import com.galvonex.checkin.widget.DragDownView;
import com.galvonex.common.util.DeviceUtils2;
import com.galvonex.face.data.wrapper.FaceCompareWrapper;
import com.galvonex.location.convert.LocationHelper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.service.appcenter.IAppCenterService;
import com.galvonex.service.appmodule.AppModuleServiceFacade;
import com.galvonex.utils.StatusBarHelper;
import com.galvonex.utils.ViewSizer;
import com.galvonex.utils.WaterMarkUtil;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyAttendHomePageActivity extends SwipeBackActivity
        implements DailyAttendContract.View2 {

    /**
     * True when this launch should check in automatically. It is set only in
     * readAutoSignFromIntent and passed once to presenter.loadOnce.
     */
    private boolean autoSign;

    private TextView weekText;
    private TextView timeText;
    private RelativeLayout checkInButton;
    private DailyAttendAMapCtrl mapCtrl;
    private CheckinStateView checkInStateCtrl;
    private PtrV9TopLoadingFrameLayout pullRefreshLayout;
    private DailyAttendRecordCtrl recordCtrl;
    private RecyclerView recordList;
    /**
     * Created in onCreate after the login check and left null when the user is not logged in,
     * which is why several lifecycle methods test it before use.
     */
    private DailyAttendController presenter;
    private View totalMapView;
    private RelativeLayout mapView;//地图的rl
    private RelativeLayout mapContainer;//地图的容器
    private View signTotalTimeView;
    private View secondView;
    private OfflineUploadTipView rescueTipsCtrl;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy only if it was created.
     */
    private LocationStateReceiver locationReceiver;

    private View faceTipView;

    /**
     * Bound to the main looper, so the resume runnable and the receiver's state updates run on the
     * UI thread; onDestroy removes every pending post.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by suspendRefresh and cleared either by resumeRefreshRunnable 60 s later or by
     * onDestroy. Other code reads it only through isRefreshSuspended.
     */
    private boolean refreshSuspended;
    Runnable resumeRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshSuspended = false;
        }
    };


    /**
     * Returns true only for a deep link whose scheme equals "cloudhub" exactly (case-sensitive)
     * and whose URI has the SchemeRouter.typeKey query parameter equal to "auto" ignoring case.
     * For example, type=AUTO qualifies, while a missing scheme, another scheme or null data
     * returns false.
     */
    private boolean isAutoSignIntent(Intent intent) {
        String scheme = intent.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        if (!"cloudhub".equals(scheme)) {
            return false;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        String type = uri.getQueryParameter(SchemeRouter.typeKey);
        if (!TextUtils.isEmpty(type) && "auto".equalsIgnoreCase(type)) {
            return true;
        }
        return false;
    }

    /**
     * 读取是否需要自动打卡。支持从Intent读取
     */
    private void readAutoSignFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // getBooleanExtra yields false when the extra is absent, so the checks below still
            // decide.
            autoSign = intent.getBooleanExtra("autosign", false);
            // Any one of three triggers turns auto-sign on: the extra, a launch with the
            // fromShortCut action, or an auto-sign deep link.
            autoSign = autoSign
                    || TextUtils.equals("android.intent.action.fromShortCut", intent.getAction())
                    || isAutoSignIntent(intent);
        }
        Logger.i("DailyCheckIn", "签到数据 AutoSign:" + autoSign);
        // Runs even when getIntent() is null, with autoSign then false. The presenter must already
        // exist, so onCreate creates it before calling this.
        presenter.loadOnce(autoSign);
    }

    /**
     * Uses the server time from NetworkConfig instead of the device clock, so the weekday and date
     * follow the server. onResume calls it each time, so the date is current whenever the user
     * returns to the screen.
     */
    private void updateTodayTime(TextView timeWeek, TextView timeToday) {
        long timeMillis = NetworkConfig.getInstance()
                .getServerTime();
        Date today = new Date(timeMillis);
        timeWeek.setText(DateUtil.getWeekdayName(today));
        timeToday.setText(com.dornemex.eas.eclite.ui.utils.DateUtil.formatDateWith(today,
                com.dornemex.eas.eclite.ui.utils.DateUtil.DATE_FORMAT));
    }

    private void loadCheckinAppEntry() {
        // Requests public account info for app id "900001" with the second argument "1". When
        // fConfig is set, the title bar gets a right icon that jumps to that account. Otherwise
        // setTopRightAction(null) returns without changing the title bar.
        AppCenterServiceFacade.getCsPubByAppId(this, "900001", "1",
                new IAppCenterService.CsPubInfoCallback() {
                    @Override
                    public void onSuccess(final CsPubAppInfo appInfo) {
                        if (!appInfo.fConfig) {
                            setTopRightAction(null);
                        } else {
                            setTopRightAction(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppModuleServiceFacade.getJumpProvider()
                                            .jumpToCsPub(DailyAttendHomePageActivity.this, appInfo);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Pushes the title bar and the map block down by the top system inset, and places the second
     * panel 166 dp and the total-time panel 240 dp below that inset. For example, a 72 px inset at
     * density 3 gives secondView 72 + 498 = 570 px and the total-time view 72 + 720 = 792 px. The
     * listener returns the insets unchanged.
     */
    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(titleBar,
                new androidx.core.view.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v,
                            WindowInsetsCompat insets) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar
                                .getLayoutParams();
                        params.topMargin = insets.getSystemWindowInsetTop();
                        RelativeLayout.LayoutParams mapContainerParams =
                                (RelativeLayout.LayoutParams) totalMapView
                                        .getLayoutParams();
                        mapContainerParams.topMargin = insets.getSystemWindowInsetTop();
                        RelativeLayout.LayoutParams secondViewParams =
                                (RelativeLayout.LayoutParams) secondView
                                        .getLayoutParams();
                        secondViewParams.topMargin = insets.getSystemWindowInsetTop() +
                                DensityUtils.dip2px(MelvenixApplication.getContext(),
                                        166.0F);
                        RelativeLayout.LayoutParams totalTimesParams =
                                (RelativeLayout.LayoutParams) signTotalTimeView
                                        .getLayoutParams();
                        totalTimesParams.topMargin = insets.getSystemWindowInsetTop() +
                                DensityUtils.dip2px(MelvenixApplication.getContext(),
                                        240.0F);
                        return insets;
                    }
                });
    }

    /**
     * Binds to checkInButton, which initView looks up, so initView must run first.
     */
    private void initCheckInStateCtrl() {
        checkInStateCtrl = CheckinStateView.ofLocation(null);
        checkInStateCtrl.bind(checkInButton);
    }

    private void initRescueTips() {
        RelativeLayout rlRescueTips = findViewById(R.id.rl_rescue_tips);
        // The tip view keeps the presenter, so the presenter has to exist before initView calls
        // this.
        rescueTipsCtrl = new OfflineUploadTipView(rlRescueTips, presenter);
        rescueTipsCtrl.onCreate();
    }

    private void initRecordList() {
        recordList = findViewById(R.id.listView);
        View headerView = new View(this);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(20.0F));
        headerView.setLayoutParams(headerParams);
        recordCtrl = new DailyAttendRecordCtrl();
        // The record controller keeps the activity, list and presenter. It later receives whole
        // lists, single additions and removals from the show* callbacks.
        recordCtrl.init(this, recordList, presenter);
    }

    private void initAMap() {
        // Built with only the activity. The MapView itself is inflated and attached in
        // showMapLocation the first time a location is shown.
        mapCtrl = new DailyAttendAMapCtrl.Builder().setActivity(this).build();
    }

    private void initView() {
        weekText = findViewById(R.id.tv_todayweek);
        timeText = findViewById(R.id.tv_todaytime);
        faceTipView = findViewById(R.id.tvFaceRecognizeInnerTip);

        TextView company = findViewById(R.id.tv_companyname);
        company.setText(Me.get().getCurrentCompanyName());
        RelativeLayout rhWaterMark = findViewById(R.id.rl_water_mark);
        WaterMarkUtil.setViewWatermark(this, rhWaterMark,
                TeamPrefs.getFirstWatermark(),
                TeamPrefs.getSecondWatermark(),
                ContextCompat.getColor(this, R.color.watermark_textcolor_chat),
                ContextCompat.getColor(this, R.color.fc6));

        initRescueTips();

        totalMapView = findViewById(R.id.ll_total_map);
        mapView = findViewById(R.id.rl_map);
        // The map block is made as tall as the screen minus 120 dp and the status bar, then
        // shifted so its top lands 158 dp down. For example, a 2400 px screen at density 3 with a
        // 72 px status bar gives a height of 2400 - 360 - 72 = 1968 and a translation of 474 -
        // 1968 = -1494 px.
        int titleBarHeight = DensityUtils.dip2px(this, 120.0F);
        int statu = ViewSizer.getScreenHeight(this) - titleBarHeight - DeviceUtils2.getStatusBarHeight();
        int top = DensityUtils.dip2px(this, 158.0F);
        int topMargin = top - statu;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mapView
                .getLayoutParams();
        params.height = statu;
        mapView.setLayoutParams(params);
        mapView.setTranslationY(topMargin);

        mapContainer = findViewById(R.id.map_container);
        DragDownView ddvMap = findViewById(R.id.ddv_map);
        // The drag view gets the same offset, so it stays lined up with the map block it controls
        // through setUpMapView.
        ddvMap.setTranslationY(topMargin);
        ddvMap.setUpMapView(mapView, mapContainer);

        signTotalTimeView = findViewById(R.id.ll_sign_total_time);
        secondView = findViewById(R.id.rl_second);

        View checkInCompositeFrame = findViewById(R.id.rl_checkin_statistics);
        checkInCompositeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackStatisticsClick();
                Logger.i("DailyCheckIn", "首页点击 签到统计");
                presenter.stopLocating();
            }
        });
        ImageView lotateBtn = findViewById(R.id.iv_checkin_relocation);
        lotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackRelocationClick();
                Logger.i("DailyCheckIn", "首页点击 重新定位");
                presenter.startLocating();
            }
        });

        checkInButton = findViewById(R.id.rl_checkin);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("DailyCheckIn", "首页点击 签到");
                presenter.onSignClick(view);
            }
        });
        pullRefreshLayout = findViewById(R.id.ptr_layout);
        // Pull-to-refresh asks the presenter to reload sign data, and showSignSuccess later stops
        // the animation. A pull starts only when checkContentCanBePulledDown allows it for the
        // current content.
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.refreshSignData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                    View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Starts hidden; setupWindowInsets still sets its top margin.
        signTotalTimeView.setVisibility(View.GONE);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.mobile_checkin_homepage);
        titleBar.setTopTextColor(R.color.black);
        titleBar.setRightBtnText(R.string.mobile_setting);
        titleBar.setRightBtnTextColor(R.color.black);
        titleBar.setTitleDivideLineVisibility(View.GONE);
        titleBar.setTitleBackgroundResource(R.drawable.checkin_homepage_title_bg);
        if (AppPrefs.isSignRightBtnNew()) {
            titleBar.setRightBtnNew(true);
        }
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackSettingClick();
                AppPrefs.setSignRightBtnNew(false);
                titleBar.setRightBtnNew(false);
                DAttendSettingActivity.start(DailyAttendHomePageActivity.this,
                        false,
                        false,
                        presenter.getFaceEnrollWrapper());
            }
        });
    }

    @Override
    public void showMapLocation(LatLng location,
            DailyAttendAMapCtrl.OnCompanyInsideListener listener) {
        // The container is empty until the first call, which inflates the MapView, hands it to the
        // map controller and runs its onCreate with no saved state. Later calls only move the
        // customer marker, and hasMapView uses the same child-count test.
        if (mapContainer.getChildCount() <= 0) {
            MapView mapView = (MapView) View.inflate(this, R.layout.layout_map, null);
            mapContainer.addView(mapView);
            mapCtrl.setMapView(mapView);
            mapCtrl.onCreate(null);
        }
        mapCtrl.setCustomerLocation(location);
        mapCtrl.moveToCustomerLocation(false);
        if (listener != null) {
            // A non-null listener is notified with true on every call.
            listener.onInsideChanged(true);
        }
    }

    @Override
    public void showSignResult(DASignFinalData data, int locationChangeType) {
        Logger.d("DailyCheckIn", "removeCheckInRecord");
        // Each list callback refreshes the items for the location change type before the records
        // change.
        recordCtrl.refreshItem(locationChangeType);
        recordCtrl.removeRecord(data);
    }

    @Override
    public void showSignError(DASignFinalData record, String message, int locationType) {
        Logger.d("DailyCheckIn", "addCheckInRecord");
        recordCtrl.refreshItem(locationType);
        recordCtrl.addRecord(record, message);
    }

    @Override
    public void setSignView(CheckinStateView.StateItem stateItem) {
        Logger.d("DailyCheckIn", "updateCheckInStateBtn");
        checkInStateCtrl.update(stateItem);
    }

    @Override
    public void checkLocation(YZJLocation yzjLocation, int locationChangeType,
            CheckInModel.SignLocationCallback callback) {
        // A locationChangeType of 1 counts as inside and turns on the marker info window. A null
        // location does nothing here, so the callback is not passed on to relocate.
        boolean isInside = locationChangeType == 1;
        if (yzjLocation != null) {
            LatLng latLng = new LatLng(yzjLocation.getLatitude(), yzjLocation.getLongitude());
            DailyAttendAMapCtrl.Builder builder = new DailyAttendAMapCtrl.Builder();
            builder.setLocation(latLng)
                    .setTargetView(mapView)
                    .setShowInfoWindow(isInside);

            // relocate takes the callback, so the sign flow continues from the map controller.
            mapCtrl.relocate(builder, callback);
        }
    }

    @Override
    public void showSignList(List<DASignFinalData> signList,
            List<PointBean> mapPointList, int locationType, SparseBooleanArray result) {
        Logger.d("DailyCheckIn", "changeCheckInRecordList");
        recordCtrl.refreshItem(locationType);
        recordCtrl.setRecords(signList, mapPointList, result);
    }

    @Override
    public void showLocationState(boolean isInside,
            YZJLocation location, int locationChangeType) {
        // Builds the marker the same way onLocationChanged does, with the info window shown only
        // for type 1. It also moves the map to the customer location; null locations are ignored.
        boolean show = locationChangeType == 1;
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            DailyAttendAMapCtrl.Builder builder = new DailyAttendAMapCtrl.Builder();
            builder.setLocation(latLng)
                    .setTargetView(mapView)
                    .setShowInfoWindow(show);
            mapCtrl.updateCustomer(builder);
            mapCtrl.moveToCustomerLocation(false);
        }
    }

    /**
     * Blocks refreshing for 60 s (60 * 1000 = 60000 ms). removeCallbacks drops the previous
     * resume runnable, so a second call restarts the full minute. Other pending posts on mHandler,
     * such as a queued location-state update, are kept.
     */
    public void suspendRefresh() {
        refreshSuspended = true;
        mHandler.removeCallbacks(resumeRefreshRunnable);
        mHandler.postDelayed(resumeRefreshRunnable, 60 * 1000);
    }

    /**
     * Lets other code check whether a suspendRefresh call made within the last minute is still in
     * effect.
     */
    public boolean isRefreshSuspended() {
        return refreshSuspended;
    }

    public View getCheckInButton() {
        return checkInButton;
    }

    /**
     * False before initView has found the container and until showMapLocation has inflated a
     * MapView into it.
     */
    public boolean hasMapView() {
        return mapContainer != null && mapContainer.getChildCount() > 0;
    }

    @Override
    public CheckinStateView.StateItem getSignView() {
        Logger.d("DailyCheckIn", "getCheckInStateBuilder");
        return checkInStateCtrl.getState();
    }

    /**
     * 停止刷新动画
     */
    @Override
    public void showSignSuccess() {
        // The layout is null when onCreate returned early for a logged-out user.
        if (pullRefreshLayout != null) {
            pullRefreshLayout.refreshComplete();
        }
    }

    @Override
    public void hideLoading() {
        DailyAttendRescueActivity.start(this);
    }

    /**
     * Returns null, not an empty list, when the record controller was never created, for example
     * after the logged-out early return in onCreate.
     */
    public List<DASignFinalData> getSignRecords() {
        List<DASignFinalData> dates = null;
        if (recordCtrl != null) {
            dates = recordCtrl.getRecords();
        }
        return dates;
    }

    public void reloadData() {
        presenter.loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addSignInFromIntelligent(SignDataEvent sign) {
        // Only event type 100 triggers a refresh, delayed 3 s through the record list's post
        // queue. The presenter check runs when the delayed task runs.
        if (sign.type == 100) {
            recordList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null) {
                        presenter.refreshSignData();
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onLocationChanged(YZJLocation yzjLocation, int locationChangeType) {
        // Updates the marker and its info window without moving the map, unlike showLocationState.
        // Null locations are ignored.
        boolean isInside = locationChangeType == 1;
        if (yzjLocation != null) {
            LatLng latLng = new LatLng(yzjLocation.getLatitude(), yzjLocation.getLongitude());
            DailyAttendAMapCtrl.Builder builder = new DailyAttendAMapCtrl.Builder();
            builder.setLocation(latLng)
                    .setTargetView(mapView)
                    .setShowInfoWindow(isInside);
            mapCtrl.updateCustomer(builder);
        }
    }

    @Override
    public void onMapCenterChanged(LatLng center) {
        // Recomputes the company-inside state for the new map center.
        mapCtrl.updateCompanyInside(center);
    }

    @Override
    public void showGpsSets(List<DGpsAttendSetsBean> companyLocationList) {
        // Replaces the company points the map controller draws with the list from the presenter.
        mapCtrl.updateCompanies(companyLocationList);
    }

    public void setTopRightAction(View.OnClickListener listener) {
        // A null listener returns without touching the title bar, so any icon already set stays.
        if (listener == null) {
            return;
        }
        titleBar.setRightIconBtn(R.drawable.kefu_android_black,
                null, listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFaceRecognizeSignIn(FaceCompareWrapper data) {
        // The face comparison result arrives on the main thread through EventBus and is handled by
        // the presenter.
        presenter.handleFaceRecognizeSignIn(data);
    }

    @Override
    public void showProgress(boolean show) {
        // Shows the face recognition tip while progress is on and removes it from layout while
        // progress is off.
        faceTipView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 外部控制是否允许刷新定位
     */
    public void setLocationRefreshEnabled(boolean enabled) {
        // The presenter's update flag controls whether location updates reach this screen.
        presenter.setUpdateEnabled(enabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyNetworkChange(FlagEvent flagEvent) {
        // The flag from a FlagEvent enables or disables signing in the presenter.
        if (flagEvent != null) {
            presenter.setSignEnabled(flagEvent.flag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass so the presenter handles results from screens it started.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_attend_home_page);
        initActionBar(this);
        StatusBarHelper helper = new StatusBarHelper();
        // Sets a transparent status bar with dark icons, and setupWindowInsets then offsets the
        // content below it.
        helper.setStatusBarMode(1);
        helper.setStatusBarColor(Color.TRANSPARENT);
        helper.setDarkIcon(true);
        helper.apply(this);

        boolean isLogin =
                AccountCheck.isLoggedIn();
        // Logged out: shows a toast, opens login and returns before the presenter, views, EventBus
        // registration and receiver exist. onResume and onPause then find null and skip their
        // work.
        if (!isLogin) {
            ToastUtils.showToast(this, R.string.mobile_checkin_login);
            ActivityIntentTools.openLoginWithFragment(this);
            return;
        }

        // Order matters here. The presenter exists before loadOnce and before initView hands it to
        // the tip view. initView finds checkInButton before initCheckInStateCtrl binds it, and it
        // finds the views the insets listener reads.
        presenter = new DailyAttendController(this, this);
        readAutoSignFromIntent();
        initView();
        initRecordList();
        initAMap();
        initCheckInStateCtrl();
        presenter.onCreate();
        presenter.refreshSignList();
        loadCheckinAppEntry();
        setupWindowInsets();
        // Registered only after every controller exists, so the subscribers can use them.
        EventBus.getDefault().register(this);
        locationReceiver = new LocationStateReceiver();
        // PROVIDERS_CHANGED_ACTION is broadcast when location providers are turned on or off.
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(locationReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag and every pending handler post, including the 60 s resume runnable and
        // queued location updates, so none of them runs after destruction.
        refreshSuspended = false;
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (mapCtrl != null) {
            // The map controller receives the destroy call for its MapView, as it did for the
            // other lifecycle calls.
            mapCtrl.onDestroy();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapCtrl != null) {
            mapCtrl.onPause();
        }
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        Logger.d("DailyCheckIn", "onRequestPermissionsResult: " + requestCode);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing was initialised when the user was logged out, so the whole resume is skipped.
        if (presenter == null) {
            return;
        }
        // The date is refreshed on every resume from the server time.
        updateTodayTime(weekText, timeText);
        mapCtrl.onResume();
        presenter.onResume();
        // Pairs with the onCreate call on the tip view made in initRescueTips.
        rescueTipsCtrl.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapCtrl != null) {
            // Lets the map controller store its map state in the bundle.
            mapCtrl.onSaveInstanceState(outState);
        }
    }

    @Override
    public void showToast(String message) {
        Logger.d("DailyCheckIn", "refreshCheckInStateBtnTitleAtComposite");
        // Shows the message as the check-in button's title text rather than as a toast.
        checkInStateCtrl.setTitleText(message);
    }

    public void setStatusText(String message) {
        // Passes the text to the presenter, which decides where it appears.
        presenter.setMessage(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFaceVerify(FaceEnrollEvent event) {
        // Face enrollment changes are passed to the presenter, which owns the face verification
        // state.
        presenter.updateFaceVerify(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRescueTips(ClearFlagEvent event) {
        if (event == null) {
            return;
        }
        // Type 101 refreshes the offline-upload tip only if it is visible, type 102 reloads the
        // sign list from local data, and any other type is ignored.
        switch (event.getNotifyType()) {
            case 101:
                if (rescueTipsCtrl != null) {
                    rescueTipsCtrl.refreshIfVisible();
                }
                break;

            case 102:
                if (presenter != null) {
                    presenter.updateSignListFromLocal();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads whether location service is on when the broadcast arrives and posts the result to
     * mHandler, so face signing is toggled on the main thread. Posts still pending at onDestroy
     * are dropped.
     */
    private class LocationStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean isLocationOpen = LocationHelper.isLocationServiceOn(context);
            mHandler.post(() -> updateLocationState(isLocationOpen));
        }

        private void updateLocationState(boolean isLocationOpen) {
            // The presenter is non-null here because the receiver is registered only after
            // onCreate has created it.
            presenter.setFaceEnabled(isLocationOpen);
        }
    }
}
