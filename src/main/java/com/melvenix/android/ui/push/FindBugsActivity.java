/*
 * A developer settings screen in which each row of the about_findbugs layout flips a preference
 * flag in AppPrefs or UserPrefs, opens another debug activity, or launches a web page. onCreate
 * inflates the layout, then initViews looks up the views and bindClickListeners wires them.
 * showTeamRemindForTestAccount then reveals the team-remind row, and it must come last because
 * both it and the listener wiring use fields that initViews fills. The activity registers itself
 * with ListenerRegistry in onCreate and removes itself in onDestroy. onClickDumpMMKV lets the user
 * pick one MMKV store and shows a listing of its keys with guessed value types.
 */
package com.melvenix.android.ui.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.PrefsManager;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.service.aidl.RemoteWebService;
import com.melvenix.android.service.binderpool.BinderPool;
import com.melvenix.android.ui.DebugDataActivity;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.TrafficMobileBytesActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.tencent.mmkv.MMKV;
import com.galvonex.checkin.activity.ContLocationTestActivity;
import com.galvonex.dbcache.DbMigrator;
import com.galvonex.ui.activity.ContinuousVibrationTestActivity;
import com.galvonex.ui.activity.DebugActivity_yimin;
import com.galvonex.ui.activity.DebugShowLongTextActivity;
import com.galvonex.ui.activity.DebugSqliteActivity;
import com.galvonex.ui.listener.ListenerRegistry;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebSettingActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is the shared click and long-click listener for most rows, so onClick tells rows
 * apart by view id.
 */
public class FindBugsActivity extends SwipeBackActivity implements OnClickListener, OnLongClickListener, ListenerRegistry.Listener {
    private RelativeLayout recommendTestLayout;
    private RelativeLayout pushSettingLayout;
    private RelativeLayout locateSettingLayout;
    private RelativeLayout pushTeamRemindLayout;
    private TextView teamPushInfoText;
    private SwitchCompat pushTeamRemindSwitch;
    private RelativeLayout mobileBytesLayout;
    private RelativeLayout jsBridgeLayout;
    private RelativeLayout remoteWebviewLayout;
    private RelativeLayout jsWebviewX5Layout;
    private RelativeLayout debugDataLayout;
    private RelativeLayout debugCaseH5Layout;
    private RelativeLayout newCheckinLayout;
    private RelativeLayout leakCanaryModeLayout;
    private SwitchCompat leakCanarySwitch;

    private RelativeLayout dbEncryptLayout;
    private SwitchCompat dbEncryptSwitch;
    private SwitchCompat customCameraSwitch;
    private View fileManagerLayout;

    /**
     * Built once from AppConfig.host when the activity is created; the user's open_eid is appended
     * as the eid query value at click time.
     */
    private String changeTeamUrl = AppConfig.host + "/manage/changeTeam/index.html?eid=";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_recommend_test:
                // Flips the stored flag, and the toast names the mode being switched to.
                if (AppPrefs.isRecommendShowContact()) {
                    ToastUtils2.show(this, ResourceUtils.getString2(R.string.normal_type));
                    AppPrefs.setRecommendShowContact(false);
                } else {
                    ToastUtils2.show(this, ResourceUtils.getString2(R.string.force_show_contacts));
                    AppPrefs.setRecommendShowContact(true);
                }
                break;
            case R.id.layout_pushsetting:
                ActivityIntentTools.openActivity(this, PushSettingActivity.class);
                break;
            case R.id.layout_push_team_remind:
            case R.id.iv_push_team_remind:
                // The row and the switch both land here. The stored choice is flipped first, then
                // refreshTeamRemindState redraws the switch from the preference, so the preference
                // decides the switch state rather than the tap.
                UserPrefs.setIfReceivePushMessageChoice(!UserPrefs.isIfReceivePushMessageChoice());
                refreshTeamRemindState();
                break;
            case R.id.layout_locatesetting:
                ActivityIntentTools.openActivity(this, LocateSettingActivity.class);
                break;
            case R.id.layout_mobilebytes:
                ActivityIntentTools.openActivity(this, TrafficMobileBytesActivity.class);
                break;
            case R.id.layout_jsbridge:
                openJsBridgeTest();
                break;
            case R.id.layout_remote_webview:
                toggleRemoteWebview();
                break;
            case R.id.layout_jswebview_x5:
                openX5WebSettings();
                break;
            case R.id.layout_debug_data:
                ActivityIntentTools.openActivity(this, DebugDataActivity.class);
                break;
            case R.id.layout_debug_case_h5:
                // If open_eid is null, string concatenation appends the literal text "null" to the
                // URL.
                String currentNetworkId = Me.get().open_eid;
                WebLauncher.openUrlTitled(this, changeTeamUrl + currentNetworkId, getResources().getString(R.string.menu_left_create_team));
                break;
            case R.id.layout_switch_leakcanary_mode:
                // A tap on the row flips the switch and the preference together. A tap on the
                // switch itself has already toggled it, so the separate case below only saves its
                // new checked state.
                if (leakCanarySwitch.isChecked()) {
                    leakCanarySwitch.setChecked(false);
                    AppPrefs.setLeakCanaryEnabled(false);
                } else {
                    leakCanarySwitch.setChecked(true);
                    AppPrefs.setLeakCanaryEnabled(true);
                }
                break;
            case R.id.sw_leakcanary_mode:
                AppPrefs.setLeakCanaryEnabled(leakCanarySwitch.isChecked());
                break;
            case R.id.layout_db_encrypt:
                // On devices where isIntelDevice is true, the method returns before touching the
                // switch or the preference, so the stored setting stays unchanged.
                if (DbMigrator.isIntelDevice()) {
                    ToastUtils2.show(this, "该设备不支持数据库加密");
                    return;
                }
                dbEncryptSwitch.toggle();
                AppPrefs.setEncryptDbEnabled(dbEncryptSwitch.isChecked());
                // The toast is built from three strings, with the middle one picked from the
                // switch's new state.
                ToastUtils2.show(this, ResourceUtils.getString2(R.string.already_change)
                        + ResourceUtils.getString2(dbEncryptSwitch.isChecked() ? R.string.encryption : R.string.unencryption)
                        + ResourceUtils.getString2(R.string.restart_work));
                break;
            case R.id.layout_custom_camera:
                customCameraSwitch.toggle();
                AppPrefs.setCustomCameraEnabled(customCameraSwitch.isChecked());
                break;
            case R.id.layout_test:
                Intent j = new Intent(this, DebugActivity_yimin.class);
                startActivity(j);
                break;
            case R.id.layout_newcheckin:
                ActivityIntentTools.openActivity(this, ContLocationTestActivity.class);
                break;
            case R.id.layout_file_manager:
                Intent intentFile = new Intent(this, FileManageTestActivity.class);
                startActivity(intentFile);
                break;
            default:
                break;
        }
    }

    public void onClickMiniAppActivity(View v) {
        SchemeRouter.route(this, "cloudhub://miniapp?appid=YOUR_APP_ID&path=index.html",null);
    }

    public void onClickLocalDBDebugTool(View v) {
        startActivity(new Intent(this, DebugSqliteActivity.class));
    }

    /**
     * Matched against the bound phone with exact string equality, so a number with spaces or a
     * prefix will not match.
     */
    private static String[] testPhoneNumbers = {
            "13000000001",
            "13000000002",
            "13000000003",
            "13000000004"
    };

    /**
     * Confirming only hides teamPushInfoText and leaves UserPrefs unchanged. The next
     * refreshTeamRemindState with the choice on will show the text again.
     */
    private void showClearPushDialog() {
        DialogUtils.showConfirmDialog(FindBugsActivity.this,
                ResourceUtils.getString2(R.string.tip),
                "你确定清除星河团队推送消息吗？",
                ResourceUtils.getString2(R.string.timeline_menu_cancel),
                null,
                ResourceUtils.getString2(R.string.btn_dialog_ok),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        teamPushInfoText.setVisibility(View.GONE);
                    }
                });
    }

    private void showTeamPushInfo() {
        ArrayList<String> teamPushInfoList = new ArrayList<>();
        teamPushInfoText.setText("暂时没有来自星河团队与的推送消息。");
    }

    /**
     * The UserPrefs choice alone decides both the switch state and whether the info text is
     * visible.
     */
    private void refreshTeamRemindState() {
        if (UserPrefs.isIfReceivePushMessageChoice()) {
            pushTeamRemindSwitch.setChecked(true);
            teamPushInfoText.setVisibility(View.VISIBLE);
            showTeamPushInfo();
            return;
        }
        pushTeamRemindSwitch.setChecked(false);
        teamPushInfoText.setVisibility(View.GONE);
    }

    /**
     * Returns early when no phone is bound. The four list entries are distinct, so at most one
     * match reveals the row and refreshes its state.
     */
    private void showTeamRemindForTestAccount() {
        String phoneNumber = UserPrefs.getBindPhone();
        if (null == phoneNumber) {
            return;
        }

        for (int i = 0; i < testPhoneNumbers.length; i++) {
            if (testPhoneNumbers[i].equals(phoneNumber)) {
                pushTeamRemindLayout.setVisibility(View.VISIBLE);
                refreshTeamRemindState();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_findbugs);
        initActionBar(this);
        initViews();
        bindClickListeners();
        showTeamRemindForTestAccount();
        ListenerRegistry.addListener(this);
    }

    /**
     * Lists four stores by name. The chosen index picks a storage id, which is opened with MMKV
     * and dumped into a text screen.
     */
    public void onClickDumpMMKV(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{
                "user",
                "person",
                "company",
                "app",
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String storageId = null;
                switch (which) {
                    case 0: {
                        storageId = PrefsManager.getUserPrefs().getStorageId();
                        break;
                    }
                    case 1: {
                        storageId = PrefsManager.getPersonPrefs().getStorageId();
                        break;
                    }
                    case 2: {
                        storageId = PrefsManager.getEidPrefs().getStorageId();
                        break;
                    }
                    case 3: {
                        // The app store is opened by a fixed id, unlike the other three, which
                        // take their id from a prefs object.
                        storageId = "melvenix_app";
                        break;
                    }
                    default:
                        break;
                }

                // An index outside 0 to 3 leaves storageId null, and the dialog choice then does
                // nothing.
                if (storageId == null) {
                    return;
                }

                // Opened in multi-process mode, so it reads the same store the prefs classes use.
                MMKV mmkv = MMKV.mmkvWithID(storageId, MMKV.MULTI_PROCESS_MODE);
                String[] allKeys = mmkv.allKeys();
                String mmkvDump = items[which] + " mmkv:\n\n";
                // When the store has no keys, the dump holds only the header line, for example
                // "user mmkv:" and two newlines.
                if (allKeys != null && allKeys.length > 0) {
                    for (String key : allKeys) {
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }

                        String value = null;
                        // MMKV does not keep a type for each key, so each value is probed in a
                        // fixed order: string set, then string, then float, then long/boolean. The
                        // first read that gives a non-default result decides the label.
                        Set<String> stringSetValue = mmkv.getStringSet(key, null);
                        if (stringSetValue != null) {
                            value = key + "(StringSet): " + stringSetValue.toString();
                        } else {
                            String stringValue = mmkv.getString(key, null);
                            if (stringValue != null) {
                                if (!TextUtils.isEmpty(stringValue)) {
                                    value = key + "(String): " + stringValue;
                                } else {
                                    // A non-null empty string is labelled as either an empty
                                    // string or false, since this read cannot tell the two apart.
                                    value = key + "(String or bool): " + "\"\" or false";
                                }
                            } else {
                                // The unusual default acts as a sentinel. A float read that
                                // returns anything else is taken as a stored float or long, and
                                // both readings are printed.
                                float defaultValue = 0.012345f;
                                float floatValue = mmkv.getFloat(key, defaultValue);
                                if (floatValue != defaultValue) {
                                    value = key + "(float or long): " + floatValue + " or " + mmkv.getLong(key, 0L);
                                } else {
                                    // int or bool
                                    value = key + "(int or bool): " + String.format(Locale.US, "%d or %s", mmkv.getLong(key, 0), mmkv.getBoolean(key, false));
                                }
                            }
                        }

                        mmkvDump = mmkvDump + value + "\n";
                    }
                }

                // The whole dump goes to DebugShowLongTextActivity as a single string.
                startActivity(DebugShowLongTextActivity.newIntent(FindBugsActivity.this, mmkvDump));
            }
        });
        builder.create().show();
    }

    public void onClickChatTitleBarImmerseMode(View v){
        int immerseMode=0;
        // The saved index from 0 to 2 preselects one of the three labels below. With nothing
        // stored, it falls back to index 0.
        immerseMode = getSharedPreferences("dev_sp",MODE_PRIVATE).getInt("chatPageTitleBarImmerseMode",0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{
                "无效果",
                "飞书效果",
                "反向Chrome效果"
        };
        builder.setSingleChoiceItems(items, immerseMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each choice is saved right away with apply. The listener does not dismiss the
                // dialog, and a single-choice list stays open after a pick.
                getSharedPreferences("dev_sp",MODE_PRIVATE).edit().putInt("chatPageTitleBarImmerseMode",which).apply();
            }
        });
        builder.create().show();
    }

    public void onCLickContinuousVibTest(View view){

        startActivity(new Intent(this, ContinuousVibrationTestActivity.class));
    }

    private void openJsBridgeTest() {
        Intent intent = new Intent();

        // When the remote web view flag is on, the page is opened through the RemoteWebService
        // that BinderPool returns for id 0, once that service is ready. A RemoteException is only
        // printed. Otherwise WebLauncher opens the page in this process.
        if (AppPrefs.isRemoteWebViewEnabled()) {
            BinderPool.getService(0, new BinderPool.Callback<RemoteWebService>() {

                @Override
                public void onServiceReady(RemoteWebService service) {
                    try {
                        service.openUrl(null, null, "file:///android_asset/js/index.html",null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            WebLauncher.openUrl(this,"file:///android_asset/js/index.html");
        }
    }

    private void toggleRemoteWebview() {
        boolean isEnabled = AppPrefs.isRemoteWebViewEnabled();
        // isEnabled holds the old value, so the toast reports the new state: turning the flag off
        // from true shows the close string.
        AppPrefs.setRemoteWebViewEnabled(!isEnabled);
        ToastUtils2.show(
                getBaseContext(),
                ResourceUtils.getString2(R.string.about_findbugs_remote_webview)
                        + "  (" + ResourceUtils.getString2(isEnabled ? R.string.close : R.string.open) + ")"
        );
    }

    private void openX5WebSettings() {
        WebSettingActivity.launch(this);
    }

    private void initViews() {
        recommendTestLayout = (RelativeLayout) findViewById(R.id.layout_recommend_test);
        pushSettingLayout = (RelativeLayout) findViewById(R.id.layout_pushsetting);
        locateSettingLayout = (RelativeLayout) findViewById(R.id.layout_locatesetting);
        pushTeamRemindLayout = (RelativeLayout) findViewById(R.id.layout_push_team_remind);
        teamPushInfoText = (TextView) findViewById(R.id.tv_team_push_info);
        pushTeamRemindSwitch = (SwitchCompat) findViewById(R.id.iv_push_team_remind);
        mobileBytesLayout = (RelativeLayout) findViewById(R.id.layout_mobilebytes);
        jsBridgeLayout = (RelativeLayout) findViewById(R.id.layout_jsbridge);
        remoteWebviewLayout = (RelativeLayout) findViewById(R.id.layout_remote_webview);
        jsWebviewX5Layout = (RelativeLayout) findViewById(R.id.layout_jswebview_x5);
        debugDataLayout = (RelativeLayout) findViewById(R.id.layout_debug_data);
        debugCaseH5Layout = (RelativeLayout) findViewById(R.id.layout_debug_case_h5);
        leakCanaryModeLayout = (RelativeLayout) findViewById(R.id.layout_switch_leakcanary_mode);
        leakCanarySwitch = (SwitchCompat) findViewById(R.id.sw_leakcanary_mode);
        newCheckinLayout = (RelativeLayout) findViewById(R.id.layout_newcheckin);

        // Seeds the switch from the stored flag so the first tap flips the real current value.
        boolean isLeakCanaryEnabled = AppPrefs.isLeakCanaryEnabled();
        leakCanarySwitch.setChecked(isLeakCanaryEnabled);

        dbEncryptLayout = (RelativeLayout) findViewById(R.id.layout_db_encrypt);
        dbEncryptSwitch = (SwitchCompat) findViewById(R.id.sw_db_encrypt);
        customCameraSwitch = (SwitchCompat) findViewById(R.id.sw_custom_camera);
        findViewById(R.id.layout_test).setOnClickListener(this);
        findViewById(R.id.wan_jian_yi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindBugsActivity.this, ZyfAsosActivity.class);
                startActivity(intent);
            }
        });

        fileManagerLayout = findViewById(R.id.layout_file_manager);
    }

    private void bindClickListeners() {
        pushSettingLayout.setOnClickListener(this);
        locateSettingLayout.setOnClickListener(this);
        pushTeamRemindLayout.setOnClickListener(this);
        teamPushInfoText.setOnLongClickListener(this);
        mobileBytesLayout.setOnClickListener(this);
        pushTeamRemindSwitch.setOnClickListener(this);
        jsBridgeLayout.setOnClickListener(this);
        remoteWebviewLayout.setOnClickListener(this);
        jsWebviewX5Layout.setOnClickListener(this);
        debugDataLayout.setOnClickListener(this);
        debugCaseH5Layout.setOnClickListener(this);
        leakCanarySwitch.setOnClickListener(this);
        leakCanaryModeLayout.setOnClickListener(this);
        recommendTestLayout.setOnClickListener(this);

        dbEncryptLayout.setOnClickListener(this);
        // Both switches are made non-clickable, so only their row can toggle them, and each row
        // handler writes the preference straight from the switch. That keeps switch and preference
        // in step.
        dbEncryptSwitch.setClickable(false);
        dbEncryptSwitch.setChecked(AppPrefs.isEncryptDbEnabled());
        customCameraSwitch.setClickable(false);
        customCameraSwitch.setChecked(AppPrefs.isCustomCameraEnabled());
        findViewById(R.id.layout_custom_camera).setOnClickListener(this);

        newCheckinLayout.setOnClickListener(this);

        fileManagerLayout.setOnClickListener(this);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        this.titleBar.setRightBtnStatus(View.INVISIBLE);
        this.titleBar.setTopTitle(R.string.contact_hide_setting);
        this.titleBar.setTopLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FindBugsActivity.this.finish();
            }
        });
        // Only for this one open_eid, a multi-click on the title that CommonUtil.isMultiClick
        // accepts flips the login skip-auth-device flag.
        if ("14504481".equals(Me.get().open_eid)) {
            titleBar.setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isMultiClick(v, 10, 2000)) {
                        AppPrefs.setLoginSkipAuthDevice(!AppPrefs.isLoginSkipAuthDevice());
                        // The flag is read again after the flip: the close string shows when it is
                        // now true, the open string when it is now false.
                        ToastUtils2.show(FindBugsActivity.this, AppPrefs.isLoginSkipAuthDevice() ? ResourceUtils.getString2(R.string.close_login_device_check) : ResourceUtils.getString2(R.string.open_login_device_check));
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so the registry no longer holds this activity
        // after it is destroyed.
        ListenerRegistry.removeListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        showClearPushDialog();
        return false;
    }
}
