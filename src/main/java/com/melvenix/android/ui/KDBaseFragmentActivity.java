/*
 * Base activity that wraps the fragment-activity lifecycle with app-wide behaviour: a Countly
 * statistics session, a gesture-unlock screen shown on resume, screenshot handling that can send
 * screenshots as messages, and a guard against starting the same activity twice in a row. onStop
 * writes AppConfig2.screenLockTimeout and starts a countdown when the app is no longer on top.
 * onResume cancels that countdown and tests the same value. The screenshot listener is registered
 * in onResume and unregistered in onPause, so only the activity in front receives screenshots.
 */
package com.melvenix.android.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.model.MessageModel;
import com.melvenix.android.ui.model.ScreenShotModel;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ScreenShotUploader;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class KDBaseFragmentActivity extends BaseFragmentActivity implements ScreenShotModel.ScreenShotListener {
    /**
     * 点击过于频繁拦截（用于不同点击事件分稍细度拦截）
     */
    private long[] timeLock = {0};

    /**
     * Holds userId and eid only when they are non-empty, so a missing key means the value was null
     * or empty.
     */
    private Map<String, String> statsParams;
    /**
     * 上一个正在启动Activity名称
     */
    private String lastActivityName;

    public void resetTimeLock (){
        // Zeroes the stored value that the duplicate-start check reads.
        timeLock[0] = 0;
    }


    /**
     * Closes the dialogs shown as fragments, before a link opens another screen.
     */
    public void closeFragments() {
        // dismissAllowingStateLoss lets this run even after the activity state has been saved.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    public void addHiddenFragment(int containerId, Fragment fragment, String tag) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adding and hiding in the same transaction means the fragment is never shown.
        // commitAllowingStateLoss avoids an exception after state save, but the change can be lost
        // if the activity is later restored.
        transaction.add(containerId, fragment, tag);
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onScreenShot(final String path) {

        // There are three outcomes. With auto-upload on, the screenshot is sent at once. With it
        // off and the tip not yet shown, a dialog asks the user. With it off and the tip already
        // shown, nothing happens.
        if (UserPrefs.isEnableAutoUploadScreenshot()) {
            List<Object> list = new ArrayList<Object>();
            list.add(path);
            MessageModel.getInstance().sendImages(list, false, true, null);
        } else {
            if (!UserPrefs.isEnableAutoUploadScreenshotTip()) {
                DialogUtils.showTwoButtonDialog(KDBaseFragmentActivity.this, null,
                        getString(R.string.setting_auto_upload_screenshot_tip_content),
                        getString(R.string.setting_auto_upload_screenshot_tip_btn_left),
                        new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                // Left button: marks the tip as shown, so the dialog will not
                                // appear again, and reports that auto-upload was declined.
                                UserPrefs.setEnableAutoUploadScreenshotTip(true);
                                ScreenShotUploader.reportAutoUploadChoice(false, true);
                            }
                        }, getString(R.string.setting_auto_upload_screenshot_tip_btn_right),
                        new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                // Right button: reports acceptance, turns on auto-upload and marks
                                // the tip as shown, then sends the screenshot that triggered the
                                // dialog; path is final so this inner class can use it.
                                ScreenShotUploader.reportAutoUploadChoice(true, true);
                                UserPrefs.setEnableAutoUploadScreenshot(true);
                                UserPrefs.setEnableAutoUploadScreenshotTip(true);
                                List<Object> list = new ArrayList<Object>();
                                list.add(path);
                                MessageModel.getInstance().sendImages(list, false, true, null);
                            }
                        }, false, false).show();
            }
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard before finishing, so it does not stay on screen over whatever appears
        // next.
        ActivityUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Detaches this activity from the shared download component so it is no longer referenced
        // after destroy.
        MelvenixApplication.getApp().getDownloadComponent().releaseActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.activityPaused();
        ScreenShotModel.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the countdown that onStop may have started.
        ImageCaptureUtil.cancelCountdown();
        // 两个条件都满足的时候才会弹出手势解锁界面
        // 1. 手势锁已启用
        // 2. 已过触发（重新进入）间隔
        if (AppPrefs.isFeatureDisabled() && (AppConfig2.screenLockTimeout >= ImageCaptureUtil.defaultRequestCode || AppConfig2.screenLockTimeout <= 0)) {
            // Opens the unlock screen only when AppPrefs.isFeatureDisabled() is true and the
            // timeout is either at least ImageCaptureUtil.defaultRequestCode or not positive, and
            // it marks the unlock as required.
            ActivityIntentTools.openActivity(this, UnlockGesturePasswordActivity.class);
            AppConfig2.gestureUnlockRequired = true;
        }
        ScreenShotModel.getInstance().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the app is no longer on top, the timeout is set to one below defaultRequestCode and
        // a new countdown starts from that value. Otherwise the timeout is set to 200.
        if (!ActivityIntentTools.isAppOnTop(this)) {
            AppConfig2.screenLockTimeout = ImageCaptureUtil.defaultRequestCode - 1;
            ImageCaptureUtil.cancelCountdown();
            ImageCaptureUtil.startCountdown(AppConfig2.screenLockTimeout);
        } else {
            AppConfig2.screenLockTimeout = 200;
        }
        // 结束统计
        try {
            // Exceptions from ending the Countly session are swallowed so onStop always completes.
            Countly.sharedInstance().onStop();
        } catch (Exception e) {

        }
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity's startActivity variants route through this method, so the guard applies to
        // them as well. Intents without an explicit component skip the check and leave
        // lastActivityName unchanged.
        ComponentName component = intent.getComponent();
        if (component != null) {
            String name = component.getClassName();
            boolean isStartingActivity=StatusBarUtils.isDuplicateStart(timeLock, TextUtils.equals(name, lastActivityName));
            if (isStartingActivity){
                return;//如果是在启动状态那么就不去启动此Activity，不进行页面跳转。
            }
            // Recorded only when the start goes ahead, so a blocked start does not change what the
            // next check compares against.
            lastActivityName = name;
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
