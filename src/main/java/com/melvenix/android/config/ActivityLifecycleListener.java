/*
 * Keeps app-wide state in step with the foreground activity through the Application lifecycle
 * callbacks. On resume it publishes the activity to several holders. For MelveNixFragmentActivity
 * screens it also registers a screenshot listener and may open the gesture lock screen. On pause
 * it clears those references and unregisters the listener. onActivityStopped writes
 * AppConfig2.screenLockTimeout and onActivityResumed reads it, so the lock decision depends on
 * what the last stop recorded.
 */
package com.melvenix.android.config;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.model.MessageModel;
import com.melvenix.android.ui.model.ScreenShotModel;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.utils.InAppNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one screenshot listener is held at a time: the one for the last resumed
 * MelveNixFragmentActivity.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Non-null only between a MelveNixFragmentActivity's resume and its pause, and shared by those
     * two callbacks.
     */
    private ActivityScreenshotListener screenshotListener;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppContextHolder.setCurrentActivity(activity);
        MelvenixApplication.getApp().setCurrentActivity(activity);
        ResourceUtils.setCurrentActivity(activity);
        InAppNotificationManager.getInstance().onActivityResumed(activity);
        if (activity instanceof MelveNixFragmentActivity) {
            screenshotListener = new ActivityScreenshotListener(activity);
            ScreenShotModel.getInstance().register(screenshotListener);
            // Cancels the countdown that a background stop started before screenLockTimeout is
            // checked, so the check below sees the value as it stands now.
            ImageCaptureUtil.cancelCountdown();
            // Excluded so that resuming the lock screen itself does not launch another copy of it.
            if (!(activity instanceof UnlockGesturePasswordActivity)) {
                // The lock screen opens only when AppPrefs.isFeatureDisabled() is true and the
                // timeout is at least ImageCaptureUtil.defaultRequestCode or not positive. A stop
                // to the background leaves defaultRequestCode - 1, which by itself passes neither
                // bound.
                if (AppPrefs.isFeatureDisabled()
                        && (AppConfig2.screenLockTimeout >= ImageCaptureUtil.defaultRequestCode
                        || AppConfig2.screenLockTimeout <= 0)) {
                    activity.startActivity(new Intent(activity, UnlockGesturePasswordActivity.class));
                    // Set after launching; nothing in this class resets it.
                    AppConfig2.gestureUnlockRequired = true;
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        InAppNotificationManager.getInstance().onActivityPaused(activity);
        // Cleared only when the pausing activity is still the recorded one, so a newer activity
        // that has already resumed keeps its reference.
        if (activity == MelvenixApplication.getApp().getCurrentActivity()) {
            MelvenixApplication.getApp().setCurrentActivity(null);
            AppContextHolder.setCurrentActivity(null);
        }
        if (MelveNixFragmentActivity.class.isInstance(activity)) {
            // Activity取消注册
            EContactApplication.activityPaused();
            // Unregisters the listener and drops its activity before nulling the field, so the
            // model no longer calls back on behalf of a paused screen.
            if (screenshotListener != null) {
                ScreenShotModel.getInstance().unregister(screenshotListener);
                screenshotListener.setActivity(null);
                screenshotListener = null;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (MelveNixFragmentActivity.class.isInstance(activity)) {
            // When the app is no longer in front, a countdown starts from defaultRequestCode - 1.
            // Moving between the app's own screens sets 200 instead, with no countdown.
            if (!ActivityIntentTools.isAppOnTop(activity)) {
                AppConfig2.screenLockTimeout = ImageCaptureUtil.defaultRequestCode - 1;
                ImageCaptureUtil.cancelCountdown();
                ImageCaptureUtil.startCountdown(AppConfig2.screenLockTimeout);
            } else {
                AppConfig2.screenLockTimeout = 200;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (MelveNixFragmentActivity.class.isInstance(activity)) {
            // Runs for every destroyed MelveNixFragmentActivity, not only the last one.
            MelvenixApplication.getApp().getDownloadComponent().unregister(this);
        }
    }

    /**
     * 每个activity唯一的截屏监听
     */
    static class ActivityScreenshotListener implements ScreenShotModel.ScreenShotListener {

        private Activity mActivity;

        public ActivityScreenshotListener(Activity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        public void onScreenShot(String path) {
            // A screenshot is sent as a message only while the user's auto-upload setting is on;
            // otherwise the path is ignored.
            if (UserPrefs.isEnableAutoUploadScreenshot()) {
                List<Object> imgs = new ArrayList<>();
                // The path is the list's only element, so each screenshot goes out as a
                // single-image message.
                imgs.add(path);
                MessageModel.getInstance().sendImages(imgs, false, true, null);
            }
        }

        //用于解除绑定
        public void setActivity(Activity mActivity) {
            this.mActivity = mActivity;
        }
    }
}
