/*
 * Shows the daily attendance settings page and adapts it to the user's attendance roles. onCreate
 * reads the launch extras, builds the views from cached preferences and then starts three network
 * requests: the intelligent sign status, the attendance roles and the network-set flag. Each
 * callback writes fresh values back into preferences and updates the views or fields in place. The
 * loadRoles callback may run initViews and refreshTitleBar again, which is why initViews can run
 * more than once. Clicks, the intelligent switch and EventBus events all land in this activity.
 * The tip popup and the face enrollment wrapper are state shared across these paths.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.PrefsManager;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CastUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.ToastHelper;
import com.galvonex.checkin.data.DAFaceEnrollWrapper;
import com.galvonex.checkin.dialog.SignInGuideFour;
import com.galvonex.checkin.domain.AutoSignInStatus;
import com.galvonex.checkin.event.ClearFlagEvent;
import com.galvonex.checkin.event.FaceEnrollEvent;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.checkin.homepage.model.SignShortcutHelper;
import com.galvonex.checkin.request.DAttendBindDeviceIdRequest;
import com.galvonex.checkin.request.DAttendIntelliSignGetRequest;
import com.galvonex.checkin.request.DAttendIntelliSignSetRequest;
import com.galvonex.checkin.request.DAttendNetworkSetRequest;
import com.galvonex.checkin.request.DAttendRoleRequest;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.face.FaceEnrollLauncher;
import com.galvonex.face.data.wrapper.FaceEnrollWrapper;
import com.galvonex.face.util.FaceDialogs;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.BadgeShortcutHelper;
import com.galvonex.utils.DeviceIdManager;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 每日考勤设置页面
 *
 */
public class DAttendSettingActivity extends SwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 标识：页面来源
     */
    private static final String EXTRA_FROM = "fromWhere";
    /**
     * 来源：小程序首页
     */
    private static final String FROM_LIGHTAPP = "fromLightApp";

    /**
     * Guide popup created by showGroupManageTip; null until the tip has been shown once. Back
     * handling and onResume close it when it is showing.
     */
    private PopupWindow tipPopup;
    /**
     * 从哪里跳转
     */
    private String sourceFrom;
    /**
     * 智能签到布局
     */
    private View intelligentSignLayout;
    /**
     * 是否打开智能签到
     */
    private boolean intelligentSignOpen;
    /**
     * 智能签到开关
     */
    private SwitchCompat intelligentSwitch;
    /**
     * 人脸识别
     */
    private DAFaceEnrollWrapper faceEnrollWrapper;

    /**
     * Set only by a successful network-set response. While false, the group row opens the native
     * group management page instead of the web page.
     */
    public boolean networkSetEnabled = false;
    /**
     * Starts true so that a tap before any response treats the request as fine. With
     * networkSetEnabled still false, such a tap opens the native page. A failed request sets this
     * to false, and the group row then only shows a failure toast.
     */
    public boolean networkSetRequestOk = true;

    /**
     * 启动intent
     *
     * @param context
     * @param showTips 是否打开网点设置引导
     * @param auto_sign_was_open 智能签到是否是打开状态
     */
    public static void start(Context context,
                             boolean showTips,
                             boolean auto_sign_was_open,
                             DAFaceEnrollWrapper faceEnrollWrapper) {
        // The show_guide extra carries auto_sign_was_open; onCreate reads it back to decide
        // whether to show the guide dialog. The wrapper travels as a Serializable extra under
        // show_face_recognize_entry.
        Intent intent = new Intent();
        intent.putExtra("show_guide", auto_sign_was_open);
        intent.putExtra("show_face_recognize_entry", faceEnrollWrapper);
        intent.putExtra("showTips", showTips);
        intent.setClass(context, DAttendSettingActivity.class);
        context.startActivity(intent);
}

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The title bar is set up here before the layout exists. The title depends on the admin
        // flag and on the cached CAN_SET_ATTPOINT value.
        refreshTitleBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only two request codes are handled. Code 10 closes this page with no animation, but only
        // when the result code is 11. Code 101 matches the code passed to
        // FaceEnrollLauncher.startFaceEnroll in onClick.
        if (10 == requestCode) {
            if (11 == resultCode) {
                finishWithAnim(0, 0);
            }
        } else if (requestCode == 101) {
            handleFaceEnrollResult(resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The extra is reset to false before the tip is shown, so a later attach to a window does
        // not show the tip again.
        if (getIntent().getBooleanExtra("showTips", false)) {
            getIntent().putExtra("showTips", false);
            showGroupManageTip();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch calls back both for user taps and for setChecked calls made in code. A
        // request is sent only when the new state differs from intelligentSignOpen. For example, a
        // tap from off to on sends open=true. If that request fails, intelligentSignOpen becomes
        // false and setChecked(false) fires this method again; the states now match, so nothing
        // more is sent.
        if (buttonView == intelligentSwitch && intelligentSignOpen != isChecked) {
            AnalyticsUtils.traceEvent("intelligentSignOperation", intelligentSwitch.isChecked() ? "open" : "close");
            setIntelligentSign(intelligentSwitch.isChecked());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearFlagEvent(ClearFlagEvent event) {
        int type = event.getNotifyType();
        // Only notify type 100 closes the page; any other type is ignored.
        if (type == 100) {
            handleBack();
        }
    }

    @Override
    public void onClick(View v) {
        String title;
        String url;
        switch (v.getId()) {
            case R.id.btn_left:
                handleBack();
                break;
            case R.id.sign_group_layout:
                // A failed network-set request blocks both targets of this row until the page is
                // opened again.
                if (!networkSetRequestOk) {
                    ToastUtils2.show(this, getResources().getString(R.string.sign_set_attendance_networkset_failed));
                    return;
                }
                if (networkSetEnabled) {
                    // The numeric string is passed to WebLauncher.openUrl as is.
                    String signGroupUrl = "10711";
                    WebLauncher.openUrl(this, signGroupUrl);
                } else {
                    CheckinGroupManageActivity.startManage(DAttendSettingActivity.this, false);
                }
                break;
            case R.id.sign_machine_layout:
                String signMachineUrl = "10612";
                WebLauncher.openUrl(this, signMachineUrl);
                break;
            case R.id.sign_group_set_tip:
                CheckinGroupManageActivity.startManage(DAttendSettingActivity.this, true);
                break;
            case R.id.sign_group_set_dismiss:
                if (tipPopup != null && tipPopup.isShowing()) {
                    tipPopup.dismiss();
                }
                break;
            case R.id.sign_more_fuctions_layout:
                //打卡方式设置
                url = UrlUtils.buildUrl("/attendance-mobile/static/more-set/index.html");
                title = getResources().getString(R.string.sign_date_manage);
                WebLauncher.openUrlTitled(this, url, title);
                break;
            case R.id.sign_state_layout:
                // 常用地点打卡管理
                url = UrlUtils.buildUrl("/attendance-mobile/setting");
                title = getResources().getString(R.string.sign_state_manage);
                WebLauncher.openUrlTitled(this, url, title);
                break;
            case R.id.sign_sign_adv_set_layout:
                CheckinGroupSetupActivity.start(this);
                break;
            case R.id.iv_intelligent_sign_question:
                // 智能签到介绍
                url = UrlUtils.buildUrl("/attendancelight/guidance/Intelligent-attendance.html");
                title = getResources().getString(R.string.mobile_check_in_intelligent_sign);
                WebLauncher.openUrlTitled(this, url, title);
                break;
            case R.id.rl_sign_show_feature:
                //签到功能展示页面
                url = UrlUtils.buildUrl("/attendance-mobile/static/intro/index.html");
                title = getResources().getString(R.string.mobile_check_in_show_feature);
                WebLauncher.openUrlTitled(this, url, title);
                break;
            case R.id.rl_sign_update_log:
                // The first visit records that the update log has been opened. initViews reads
                // this flag to hide the new badge, and the badge is also hidden at once below.
                if (!AppPrefs.isCheckInUpdateLogOpen()) {
                    AppPrefs.setCheckInUpdateLogOpen(true);
                }
                url = UrlUtils.buildUrl("/attendance-mobile/static/log/index.html");
                title = getResources().getString(R.string.checkin_update_log);
                WebLauncher.openUrlTitled(this, url, title);
                findViewById(R.id.rtv_update_log_new).setVisibility(View.GONE);
                break;
            case R.id.rl_face_entry:

                // An enrollment that is already ready only shows the success dialog with its
                // create time. Otherwise enrollment starts, and its result returns through
                // onActivityResult under code 101.
                if (CheckinHelper.isFaceEnrollReady(faceEnrollWrapper)) {
                    FaceDialogs.showSetSuccessDialog(this, faceEnrollWrapper.getEnrollData().getCreateTime());
                } else {
                    FaceEnrollLauncher.startFaceEnroll(this, 101);
                }

                break;
            // Each pair of ids names the same action in the admin layout and in the normal layout.
            // Both ids are routed to one handler.
            case R.id.shortcut_layout:
            case R.id.shortcut_layout_1:
                addShortcut();
                break;
            case R.id.rl_checkin_sdk_change:
            case R.id.rl_checkin_sdk_change_1:
                ActivityIntentTools.openActivity(this, DAttendSwitchMapActivity.class);
                break;
            case R.id.sign_remind_layout:
            case R.id.sign_remind_layout_1:
                ActivityIntentTools.openActivity(this , MobileSignReminderActivity.class);
                break;
            case R.id.deviceid_layout:
            case R.id.deviceid_layout_1:
                // The current device id is shown in the confirmation text. Binding only starts
                // when the confirm button is pressed.
                showBindDialog(DeviceIdManager.getInstance().getDeviceId());
                break;
            default:
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mobile_checkin_manage);
        // Registration is undone in onDestroy. While registered, this activity receives
        // ClearFlagEvent on the main thread.
        EventBus.getDefault().register(this);
        initActionBar(this);

        Intent intent = getIntent();
        if (intent != null) {
            sourceFrom = intent.getStringExtra(EXTRA_FROM);
            // The wrapper may be null when the extra is missing. CheckinHelper and
            // handleFaceEnrollResult are given that value as is.
            faceEnrollWrapper = (DAFaceEnrollWrapper) CastUtils.cast(intent.getSerializableExtra("show_face_recognize_entry"));
            // routeToPoint defaults to false. When true, the native group management page opens at
            // once on top of this page.
            boolean routeToNetworkSet = intent.getBooleanExtra("routeToPoint", false);
            if (routeToNetworkSet) {
                CheckinGroupManageActivity.startManage(this, false);
            }
            boolean after_open_auto_sign = intent.getBooleanExtra("show_guide", false);
            if (after_open_auto_sign) {
                SignInGuideFour four = new SignInGuideFour();
                four.setFaceEnrollWrapper(faceEnrollWrapper);
                four.show(getSupportFragmentManager(), "signInGuideFour");
            }
        }

        // Views must exist before the three requests below, because their callbacks touch
        // intelligentSignLayout and intelligentSwitch.
        initViews();

        loadIntelligentSign();

        loadRoles();

        loadNetworkSet();
    }

    private void refreshTitleBar(){
        // Either the admin flag or the cached CAN_SET_ATTPOINT value selects the setup title;
        // every other user gets the setting title.
        if (Me.get().isAdmin() || TeamPrefs.hasKey("CAN_SET_ATTPOINT")) {
            titleBar.setTopTitle(R.string.mobile_checkin_setup);
        }else{
            titleBar.setTopTitle(R.string.mobile_checkin_setting);
        }

        titleBar.setTopTextColor(R.color.black);
        titleBar.setTitleDivideLineVisibility(View.GONE);
        titleBar.setTopLeftClickListener(this);
        // The right button stays INVISIBLE, so it keeps its space in the bar but is not shown.
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A tip still showing when the page resumes is closed. Coming back from a page opened
        // through the tip therefore leaves it closed.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }

    }

    private void loadNetworkSet(){
        DAttendNetworkSetRequest networkSetRequest = new DAttendNetworkSetRequest(new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onFail(NetworkException error) {
                // On failure only networkSetRequestOk changes; networkSetEnabled keeps its last
                // value.
                Logger.info("checkin", "Attendance_NetworkSet_Effect:false");
                networkSetRequestOk = false;
            }

            @Override
            protected void onSuccess(Boolean data) {
                Logger.info("checkin", "Attendance_NetworkSet:" + data);
                // Assigned as a Boolean to a boolean, so the value is unboxed here.
                networkSetEnabled = data;
                networkSetRequestOk = true;
            }
        });
        NetworkManager.getInstance().enqueue(networkSetRequest);
    }


    /**
     * 加载考勤角色
     */
    private void loadRoles() {
        DAttendRoleRequest attendRoleRequest = new DAttendRoleRequest(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject data) {
                try {
                    // getBoolean throws when "success" is missing. optJSONObject returns null when
                    // "data" is missing, and the next line then throws. Both exceptions land in
                    // the catch below, which leaves the cached roles and the views unchanged.
                    if (null != data && data.getBoolean("success")) {
                        JSONObject json = data.optJSONObject("data");
                        boolean isCanSetAttPoint = json.optBoolean("isCanSetAttPoint");
                        boolean isCanSetAttMachine = json.optBoolean("isCanSetAttMachine");
                        boolean isSuperAttAdmin = json.optBoolean("isSuperAttAdmin");
                        boolean isopenBuAdmin = json.optBoolean("isOpenBuAdmin");
                        //缓存变量值
                        boolean CAN_SET_ATTPOINT = TeamPrefs.hasKey("CAN_SET_ATTPOINT");
                        boolean CAN_SET_ATTMACHINE = TeamPrefs.hasKey("CAN_SET_ATTMACHINE");
                        boolean ATTEND_ADMIN_ROLE = TeamPrefs.hasKey("ATTEND_ADMIN_ROLE");

                        boolean BU_ADMIN_open = PrefsManager.getEidPrefs().getBoolean("biz_daily_attend_BU_ADMIN_open");

                        TeamPrefs.putBoolean("CAN_SET_ATTPOINT", isCanSetAttPoint);
                        TeamPrefs.putBoolean("CAN_SET_ATTMACHINE", isCanSetAttMachine);
                        TeamPrefs.putBoolean("ATTEND_ADMIN_ROLE", isSuperAttAdmin);
                        PrefsManager.getEidPrefs().putBoolean("biz_daily_attend_BU_ADMIN_open", isopenBuAdmin);
                        // The views are rebuilt only when at least one of the four flags changed.
                        // For example, a cached CAN_SET_ATTPOINT of false and a response of true
                        // causes initViews and refreshTitleBar to run again.
                        if ((CAN_SET_ATTMACHINE != isCanSetAttMachine)
                                || (CAN_SET_ATTPOINT != isCanSetAttPoint)
                                || (ATTEND_ADMIN_ROLE != isSuperAttAdmin)
                                || (isopenBuAdmin != BU_ADMIN_open)) {
                            initViews();
                            refreshTitleBar();

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected boolean isCanceled() {
                // Once the activity is finishing, the request is reported as canceled to the
                // network layer.
                return ActivityUtils.isActivityFinishing(DAttendSettingActivity.this);
            }

            @Override
            protected void onFail(NetworkException error) {

            }
        });
        NetworkManager.getInstance().enqueue(attendRoleRequest);
    }

    /**
     * 强制弹出引导弹出层
     */
    private void showGroupManageTip() {
        try {
            View tipView = LayoutInflater.from(this).inflate(R.layout.dialog_sign_group_manage_tip, null);
            tipView.findViewById(R.id.sign_group_set_tip).setOnClickListener(this);
            tipView.findViewById(R.id.sign_group_set_dismiss).setOnClickListener(this);
            // The pointer bobs from the animation in createTipAnimation.
            tipView.findViewById(R.id.im_pointer).startAnimation(createTipAnimation());

            // The popup fills the whole screen and stays unfocusable. Its transparent background
            // lets the page show through behind it.
            tipPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tipPopup.setFocusable(false);
            tipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            // setLayoutInScreenEnabled(true) is called through reflection. If the lookup or the
            // call throws, the catch below skips showAtLocation. tipPopup then stays non-null but
            // not showing.
            Method method = Class.forName("android.widget.PopupWindow").getMethod("setLayoutInScreenEnabled", new Class[]{Boolean.TYPE});
            method.invoke(tipPopup, true);

            // The tip is anchored to the decor view at the top-left with zero offset, covering the
            // window.
            tipPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建引导箭头的动画
     *
     * @return 动画
     */
    private TranslateAnimation createTipAnimation() {
        // The view moves only on the y axis, from -8 to 6 pixels, which is 14 pixels in 250 ms.
        // With an endless repeat count and REVERSE mode, it moves back over the next 250 ms, so
        // one full up-and-down cycle takes 500 ms.
        TranslateAnimation tipAnimation = new TranslateAnimation(0.0f, 0.0f, -8.0f, 6.0f);
        tipAnimation.setRepeatCount(-1);
        tipAnimation.setRepeatMode(Animation.REVERSE);
        tipAnimation.setDuration(250);

        return tipAnimation;
    }

    /**
     * 添加签到快捷方式
     */
    private void addShortcut() {
        BadgeShortcutHelper.addCheckinShortcut();
        AnalyticsUtils.traceEvent("sendsignshortcut");

        // The shortcut is added first; the dialog is shown after that.
        SignShortcutHelper.showRemainShortcutDialog(this);
    }

    /**
     * 处理返回事件
     */
    private void handleBack() {
        // Back first closes a showing tip and stays on the page. A second back then leaves the
        // page.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            return;
        }

        finishWithAnim(R.anim.hold, R.anim.activity_out_to_right);
        // equalsIgnoreCase returns false for a null sourceFrom. The home page is started only when
        // the page was opened with fromWhere equal to fromLightApp in any letter case.
        if (FROM_LIGHTAPP.equalsIgnoreCase(sourceFrom)) {
            Intent intent = new Intent(this, DailyAttendHomePageActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * 绑定设备号
     */
    private void bindDeviceId() {
        // The loading dialog is dismissed in both callbacks. A null success result dismisses it
        // without showing a toast.
        LoadingDialogHelper.getInstance().showLoading(this, R.string.please_waiting);

        DAttendBindDeviceIdRequest request =
                new DAttendBindDeviceIdRequest(new Response.ResponseCallback<JSONObject>() {
                    @Override
                    protected void onSuccess(JSONObject result) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        if (result != null) {
                            // A missing or non-boolean data value counts as false and shows the
                            // bind failed toast.
                            boolean data = result.optBoolean("data", false);
                            ToastHelper.showToast(DAttendSettingActivity.this,
                                    data ? R.string.sign_bind_success : R.string.sign_bind_failed);
                        }
                    }

                    @Override
                    protected void onFail(NetworkException error) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        ToastHelper.showToast(DAttendSettingActivity.this, R.string.sign_bind_failed);
                    }
                });
        NetworkManager.getInstance().enqueue(request);
    }

    private void loadIntelligentSign() {
        DAttendIntelliSignGetRequest request = new DAttendIntelliSignGetRequest(
                new Response.ResponseCallback<AutoSignInStatus>() {
                    @Override
                    protected void onFail(NetworkException error) {

                    }

                    @Override
                    protected void onSuccess(AutoSignInStatus data) {
                        // A null status leaves the layout visible and turns the switch off.
                        // Because intelligentSignOpen is set to false before setChecked, the
                        // change sends no request.
                        if (null != data) {
                            boolean hideAutoSign = data.isHidden();
                            // The server value replaces the cached hide flag, and the UserPrefs
                            // hide flag is cleared. This way initViews later reads only the
                            // person-prefs value.
                            PrefsManager.getPersonPrefs().putBoolean("biz_daily_attend_intelligent_hide", hideAutoSign);
                            UserPrefs.clearHideIntelligentCheckIn();
                            intelligentSignLayout.setVisibility(hideAutoSign ? View.GONE : View.VISIBLE);
                            applyIntelligentStatus(data);
                        } else {
                            intelligentSignLayout.setVisibility(View.VISIBLE);
                            intelligentSignOpen = false;
                            intelligentSwitch.setChecked(false);
                        }
                    }
                });
        NetworkManager.getInstance().enqueue(request);
    }

    private void applyIntelligentStatus(AutoSignInStatus status) {
        // Status code 0 means open; any other code, for example 1, shows the switch off and stores
        // false.
        int statusCode = status.getStatus();
        // Setting the switch here can call onCheckedChanged; intelligentSignOpen is updated first
        // so that call sees no difference and sends no set request.
        intelligentSignOpen = (statusCode == 0);
        intelligentSwitch.setChecked(statusCode == 0);
        PrefsManager.getPersonPrefs().putBoolean("biz_daily_attend_intelligent_open", statusCode == 0);
        UserPrefs.clearEnableIntelligentCheckIn();
    }

    private void setIntelligentSign(boolean open) {
        DAttendIntelliSignSetRequest request = new DAttendIntelliSignSetRequest(
                new Response.ResponseCallback<AutoSignInStatus>() {
                    @Override
                    protected void onFail(NetworkException error) {
                        // On failure the state goes back to the opposite of the request, which was
                        // the state before the tap. Because the field is set first, this
                        // setChecked sends no new request.
                        intelligentSignOpen = !open;
                        intelligentSwitch.setChecked(intelligentSignOpen);
                        ToastUtils.showShort(R.string.ext_128);
                    }

                    @Override
                    protected void onSuccess(AutoSignInStatus data) {
                        // The tips flag is cleared on any successful response, even one that
                        // carries a null status.
                        TeamPrefs.setCheckInIntelligentSignTips(false);
                        if (null != data) {
                            int statusCode = data.getStatus();
                            String msg = data.getMsg();
                            // The switch follows the status the server returns, not the state that
                            // was asked for. A request for open=true that returns status 1 leaves
                            // the switch off.
                            intelligentSignOpen = (statusCode == 0);
                            intelligentSwitch.setChecked(intelligentSignOpen);
                            PrefsManager.getPersonPrefs().putBoolean("biz_daily_attend_intelligent_open", intelligentSignOpen);
                            UserPrefs.clearEnableIntelligentCheckIn();
                            // A non-empty server message is shown as a toast alongside the new
                            // state.
                            if (!StringUtils2.isEmpty(msg)) {
                                ToastUtils.showToast(DAttendSettingActivity.this, msg);
                            }
                        } else {
                            intelligentSignOpen = !open;
                            intelligentSwitch.setChecked(intelligentSignOpen);
                            ToastUtils.showShort(R.string.ext_128);
                        }
                    }
                });
        // The requested state is set on the request just before it is queued.
        request.setAutomaticSignIn(open);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // All four role flags come from preferences, so the first build uses values from an
        // earlier session. loadRoles may then rebuild the views.
        boolean ATTEND_ADMIN_ROLE = TeamPrefs.hasKey("ATTEND_ADMIN_ROLE");
        boolean CAN_SET_ATTMACHINE = TeamPrefs.hasKey("CAN_SET_ATTMACHINE");
        boolean CAN_SET_ATTPOINT = TeamPrefs.hasKey("CAN_SET_ATTPOINT");

        boolean BU_ADMIN_open = PrefsManager.getEidPrefs().getBoolean("biz_daily_attend_BU_ADMIN_open");
        // With BU_ADMIN_open true, even an admin gets the normal layout. Otherwise admins and the
        // attendance admin role get all five rows.
        if ((Me.get().isAdmin() || ATTEND_ADMIN_ROLE) && !BU_ADMIN_open) {
            findViewById(R.id.sign_admin_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_normal_layout).setVisibility(View.GONE);

            //管理角色下，都开启权限
            setLayoutVisibility(true, R.id.sign_machine_layout);
            setLayoutVisibility(true, R.id.sign_group_layout);

            setLayoutVisibility(true, R.id.sign_more_fuctions_layout);
            setLayoutVisibility(true, R.id.sign_state_layout);

            setLayoutVisibility(true, R.id.sign_sign_adv_set_layout);
        } else {
            findViewById(R.id.sign_more_fuctions_layout).setVisibility(View.GONE);
            findViewById(R.id.sign_state_layout).setVisibility(View.GONE);
            findViewById(R.id.sign_sign_adv_set_layout).setVisibility(View.GONE);
            findViewById(R.id.sign_admin_layout).setVisibility(View.GONE);
            findViewById(R.id.sign_normal_layout).setVisibility(View.VISIBLE);
            // A user without admin rights who may set machines or points also gets the admin
            // layout, with only the allowed rows. For example, CAN_SET_ATTPOINT true and
            // CAN_SET_ATTMACHINE false shows the group row and hides the machine row.
            if ((CAN_SET_ATTMACHINE || CAN_SET_ATTPOINT) && !BU_ADMIN_open) {
                findViewById(R.id.sign_admin_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.sign_normal_layout).setVisibility(View.GONE);
                setLayoutVisibility(CAN_SET_ATTMACHINE, R.id.sign_machine_layout);
                setLayoutVisibility(CAN_SET_ATTPOINT, R.id.sign_group_layout);
            }
        }


        // Listeners are set on both the plain ids and the _1 ids, so whichever layout is visible
        // responds.
        findViewById(R.id.sign_remind_layout).setOnClickListener(this);
        findViewById(R.id.shortcut_layout).setOnClickListener(this);
        findViewById(R.id.deviceid_layout).setOnClickListener(this);

        findViewById(R.id.sign_remind_layout_1).setOnClickListener(this);
        findViewById(R.id.shortcut_layout_1).setOnClickListener(this);
        findViewById(R.id.deviceid_layout_1).setOnClickListener(this);

        findViewById(R.id.rl_checkin_sdk_change).setOnClickListener(this);
        findViewById(R.id.rl_checkin_sdk_change_1).setOnClickListener(this);

        intelligentSignLayout = findViewById(R.id.rl_intelligent_sign);
        intelligentSwitch = (SwitchCompat) findViewById(R.id.switch_intelligent_sign);

        // A pending UserPrefs hide flag is copied into person prefs once and then cleared. The
        // next line reads the merged value.
        if (UserPrefs.isHideIntelligentCheckIn()) {
            PrefsManager.getPersonPrefs().putBoolean("biz_daily_attend_intelligent_hide", true);
            UserPrefs.clearHideIntelligentCheckIn();
        }
        boolean hideIntelligent = PrefsManager.getPersonPrefs().getBoolean("biz_daily_attend_intelligent_hide");
        intelligentSignLayout.setVisibility(hideIntelligent ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_intelligent_sign_question).setOnClickListener(this);
        // The field is set before setChecked. When initViews runs again, the listener from the
        // first run is still attached and setChecked fires onCheckedChanged; the matching field
        // then stops a set request.
        intelligentSignOpen = PrefsManager.getPersonPrefs().getBoolean("biz_daily_attend_intelligent_open");
        intelligentSwitch.setChecked(intelligentSignOpen);
        findViewById(R.id.rl_sign_show_feature).setOnClickListener(this);

        View faceEnterLl = findViewById(R.id.rl_face_entry);
        // The face entry row is visible only when CheckinHelper reports face recognition open for
        // the wrapper.
        faceEnterLl.setVisibility(CheckinHelper.isFaceRecognizeOpen(faceEnrollWrapper) ? View.VISIBLE : View.GONE);
        faceEnterLl.setOnClickListener(this);

        findViewById(R.id.rl_sign_update_log).setVisibility(View.VISIBLE);
        findViewById(R.id.rtv_update_log_new).setVisibility(AppPrefs.isCheckInUpdateLogOpen() ? View.GONE : View.VISIBLE);
        findViewById(R.id.rl_sign_update_log).setOnClickListener(this);

        // The listener is attached last, so on the first run the setChecked above does not reach
        // onCheckedChanged.
        intelligentSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 设置权限的显示
     *
     * @param visible  true-显示，false-隐藏
     * @param layoutId 布局id
     */
    private void setLayoutVisibility(boolean visible, int layoutId) {
        // A click listener is attached only when the row is shown; a hidden row keeps whatever
        // listener it already had.
        if (visible) {
            findViewById(layoutId).setVisibility(View.VISIBLE);
            findViewById(layoutId).setOnClickListener(this);
        } else {
            findViewById(layoutId).setVisibility(View.GONE);
        }
    }

    private void showBindDialog(String deviceId) {
        // The cancel button has no listener. Only the bind button starts bindDeviceId.
        DialogUtils.showDialog(this, getResources()
                        .getString(R.string.kind_tip), getResources()
                        .getString(R.string.sign_bind_tip, deviceId),
                getResources().getString(R.string.cancel), null, getResources().getString(R.string.sign_bind),
                new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View v) {
                        bindDeviceId();
                    }

                }, true, true);
    }

    private void handleFaceEnrollResult(int resultCode, Intent data) {
        // The enrollment is updated only when four checks pass: the result is RESULT_OK, the extra
        // is present, the current wrapper exists with face recognition open, and the returned
        // wrapper has data. When all pass, the wrapper is updated and a FaceEnrollEvent is posted.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getSerializableExtra("EXTRA_FACE_ENROLL_RESULT") != null) {
                // The extra is read a second time and cast. The cast can still give null, and the
                // check below covers that.
                FaceEnrollWrapper wrapper = (FaceEnrollWrapper) CastUtils.cast(data.getSerializableExtra("EXTRA_FACE_ENROLL_RESULT"));
                if (faceEnrollWrapper != null && faceEnrollWrapper.isOpenFaceRecognize()) {
                    if (wrapper != null && wrapper.data != null) {
                        faceEnrollWrapper.setEnrollWrapper(wrapper);
                        EventBus.getDefault().post(new FaceEnrollEvent(wrapper));
                    }
                }
            }
        }
    }


}
