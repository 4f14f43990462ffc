/*
 * Binds the camera screen's widgets from a CameraCaptureActivity, switches them between photo and
 * video layouts, shows recording progress and the flash icon, and forwards button clicks back to
 * the activity. After construction, onSetupFinished must be called before any button reacts. A
 * recording runs through onRecordStarted, then showRecordProgress, setRecordProgress and
 * showRecordTime while it lasts, and ends with resetTimeText. Most public methods do nothing when
 * the activity is null or DialogUtils reports it invalid. The flash icon is drawn from whatever
 * CameraDevice the caller passes in, or from activity.getCameraDevice() on resume.
 */
package com.galvonex.camera.business;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.melvenix.android.util.DensityUtils;
import com.galvonex.base.res.R;
import com.galvonex.camera.capture.PhotoSaver;
import com.galvonex.camera.ui.activity.CameraCaptureActivity;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.ui.widget.CircleProgressView;
import com.galvonex.log.Logger;
import com.galvonex.utils.CutoutWindowHelper;
import com.galvonex.utils.dialog.DialogUtils;

public class CaptureView implements View.OnClickListener {
    /**
     * Source of every view in findView and target of every click; the guarded methods check it
     * before touching it.
     */
    CameraCaptureActivity activity;

    SurfaceView mSurfaceView;
    ImageView focusTipView;
    ImageView recordButton;
    RelativeLayout topOperationBar;
    RelativeLayout bottomBar;
    ImageView backCancelButton;
    ImageView changeCameraButton;
    ImageView recordPointView;
    ImageView lightForbiddenView;
    TextView recordTimeView;
    ImageView shootView;
    CircleProgressView progressView;
    /**
     * Taken from recordPointView's drawable in findView; started by onRecordStarted and stopped by
     * release or resetTimeText.
     */
    AnimationDrawable recordPointAnimation;

    /**
     * Views are looked up at once, so the activity's layout must already be set; otherwise
     * findViewById returns null and progressView.setMax fails.
     */
    public CaptureView(CameraCaptureActivity activity) {
        this.activity = activity;
        findView();
    }

    private void findView() {
        mSurfaceView = activity.findViewById(R.id.surface_camera);
        focusTipView = activity.findViewById(R.id.iv_focus_tip);
        recordButton = activity.findViewById(R.id.act_make_video_iv_record);
        topOperationBar = activity.findViewById(R.id.rl_top_operation);
        bottomBar = activity.findViewById(R.id.rl_bottom_bar);
        backCancelButton = activity.findViewById(R.id.iv_back_cancel);
        changeCameraButton = activity.findViewById(R.id.iv_change_camera);
        recordPointView = activity.findViewById(R.id.iv_point_record);
        lightForbiddenView = activity.findViewById(R.id.iv_light_forbidden);
        recordTimeView = activity.findViewById(R.id.tv_video_record_time);
        shootView = activity.findViewById(R.id.shootIV);
        progressView = activity.findViewById(R.id.act_make_video_cpv);
        // Values given to setRecordProgress are measured against this cap, so 15000 fills half the
        // indicator.
        progressView.setMax(30000);
        recordPointView.setImageResource(R.drawable.video_record_point_anim);
        // The cast only holds while video_record_point_anim is an animation-list drawable; any
        // other drawable throws ClassCastException here.
        recordPointAnimation = (AnimationDrawable) recordPointView.getDrawable();
    }

    private void hideRecordViews() {
        recordTimeView.setVisibility(View.GONE);
        recordPointView.setVisibility(View.GONE);
    }

    /**
     * Hides back and camera-switch directly, and the flash icon through refreshControls with hide
     * set to true.
     */
    private void hideTopControls(CameraDevice captureController) {
        backCancelButton.setVisibility(View.GONE);
        changeCameraButton.setVisibility(View.GONE);

        refreshControls(true, captureController);
    }

    /**
     * Shows the shutter for shoot_preview or the record button and progress for makeVideo, hiding
     * the other set. Any other state returns untouched, with no view changed and the surface not
     * re-enabled. The result is always the argument. The makeVideo branch leaves the record time
     * and point views as they were.
     */
    public CaptureState switchState(CaptureState captureState) {
        if (captureState == CaptureState.shoot_preview) {
            changeCameraButton.setVisibility(View.VISIBLE);
            shootView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            topOperationBar.setVisibility(View.VISIBLE);

            hideRecordViews();
        } else if (captureState == CaptureState.makeVideo) {
            changeCameraButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            shootView.setVisibility(View.GONE);
            topOperationBar.setVisibility(View.VISIBLE);
        } else {
            return captureState;
        }

        // Reached only by the two handled states.
        mSurfaceView.setEnabled(true);
        return captureState;
    }

    public void showFocus(int action, int captureDirection, float x, float y) {
        if (activity != null && !DialogUtils.isActivityInvalid(activity)) {
            // Passes whether action equals 1003 as a flag, and truncates the touch coordinates to
            // int.
            PhotoSaver.showFocusFrame(activity, action == 1003, captureDirection, focusTipView, (int) x, (int) y);
        }
    }

    public void onWindowRotated(int navigationHeight, CameraDevice captureController) {
        // Needs a non-null preview size from the device even though only the bottom bar is
        // changed.
        if (activity != null && !DialogUtils.isActivityInvalid(activity) && captureController != null && captureController.getPreviewSize() != null) {
            Logger.d("CameraView", "notify navigationBar Height=" + navigationHeight);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            // The margin is a fixed 100dp; navigationHeight is only logged and never applied.
            layoutParams.bottomMargin = DensityUtils.dip2px(activity, 100);
            bottomBar.setLayoutParams(layoutParams);
        }
    }

    public void onRecordStarted(CameraDevice captureController) {
        if (activity != null && !DialogUtils.isActivityInvalid(activity)) {
            // This hides back and camera-switch and passes hide=true, so the flash icon is also
            // hidden while recording. resetTimeText restores back and camera-switch.
            hideTopControls(captureController);
            recordButton.setImageResource(R.drawable.shape_video_stop);
            recordTimeView.setVisibility(View.VISIBLE);
            // The button stays disabled until showRecordProgress or resetTimeText re-enables it.
            recordButton.setEnabled(false);
            recordPointView.setVisibility(View.VISIBLE);
            if (!recordPointAnimation.isRunning()) {
                recordPointAnimation.start();
            }
        }
    }

    /**
     * Shows and enables the flash icon only when the device has no torch support, hide is false
     * and flash is available; in every other case it is disabled and made INVISIBLE, so its layout
     * space is kept. Example: hide false, torch unsupported, flash available and state on gives a
     * visible torch icon. Does nothing when captureController is null.
     */
    public void refreshControls(boolean hide, CameraDevice captureController) {
        if (activity != null && !DialogUtils.isActivityInvalid(activity) && captureController != null) {
            if (lightForbiddenView != null) {
                FlashState flashState = captureController.getFlashState();
                boolean isTorchSupported = captureController.isTorchSupported();
                boolean isFlashAvailable = captureController.isFlashAvailable();
                if (!isTorchSupported && !hide && isFlashAvailable) {
                    lightForbiddenView.setEnabled(true);
                    lightForbiddenView.setVisibility(View.VISIBLE);
                    // auto gets the auto icon, on and torch share the torch icon, and every other
                    // value, null included, falls to the off icon.
                    if (flashState == FlashState.auto) {
                        lightForbiddenView.setImageResource(R.drawable.bg_flash_light_auto);
                    } else if (flashState == FlashState.on || flashState == FlashState.torch) {
                        lightForbiddenView.setImageResource(R.drawable.bg_flash_light_torch);
                    } else {
                        lightForbiddenView.setImageResource(R.drawable.bg_flash_light_off);
                    }
                } else {
                    lightForbiddenView.setEnabled(false);
                    lightForbiddenView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Undoes only the disable from onRecordStarted; calling it while enabled changes nothing.
     */
    public void showRecordProgress() {
        if (!recordButton.isEnabled()) {
            recordButton.setEnabled(true);
        }
    }

    /**
     * Stops only the blinking point; views and listeners stay as they are.
     */
    public void release() {
        if (recordPointAnimation != null && recordPointAnimation.isRunning()) {
            recordPointAnimation.stop();
        }
    }

    public ImageView getFlashAnchor() {
        return lightForbiddenView;
    }

    /**
     * The only place the five buttons get a listener; all of them route into onClick.
     */
    public void onSetupFinished() {
        recordButton.setOnClickListener(this);
        changeCameraButton.setOnClickListener(this);
        lightForbiddenView.setOnClickListener(this);
        shootView.setOnClickListener(this);
        backCancelButton.setOnClickListener(this);
    }

    /**
     * INVISIBLE keeps the button's layout slot; switchState and resetTimeText set it VISIBLE
     * again.
     */
    public void hideSwitchCamera() {
        changeCameraButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the cutout mode with an empty callback, fixes the bottom bar at 70dp tall and 100dp
     * above the bottom, makes both bars transparent and reports the bottom inset to the activity.
     */
    public void setPhotoMode(boolean isMakeVideo) {
        if (activity != null && !DialogUtils.isActivityInvalid(activity)) {
            CutoutWindowHelper windowHelper = new CutoutWindowHelper(activity);
            windowHelper.applyCutoutMode(new CutoutWindowHelper.CutoutCallbackAdapter() {
                @Override
                public void onCutoutHeight(int cutoutHeight) {
                    // nothing to do here
                }
            });
            Application application = AppContextHolder.getApplication();
            int transparentColor = ResourcesCompat.getColor(activity.getResources(), R.color.transparent, null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            layoutParams.height = DensityUtils.dip2px(application, 70);
            layoutParams.bottomMargin = DensityUtils.dip2px(application, 100);
            bottomBar.setLayoutParams(layoutParams);
            bottomBar.setBackgroundColor(transparentColor);
            topOperationBar.setBackgroundColor(transparentColor);
            // Runs on every insets dispatch to the bottom bar, so setFlashType receives each new
            // bottom inset, not only the first.
            ViewCompat.setOnApplyWindowInsetsListener(bottomBar, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    int safeInset = insets.getSystemWindowInsetBottom();
                    activity.setFlashType(safeInset);
                    // The insets go back unconsumed, so later handlers still see them.
                    return insets;
                }
            });
        }
    }

    public void setFocusViewVisible(boolean visible) {
        if (activity != null && !DialogUtils.isActivityInvalid(activity)) {
            PhotoSaver.hideWithAnimation(focusTipView, visible);
        }
    }

    /**
     * Redraws the flash icon with hide false, which may show it again. When not recording and the
     * icon ended up visible, the device's current flash state is written back to it through
     * setFlashState.
     */
    public void resumePreview(boolean recording) {
        if (activity != null && !DialogUtils.isActivityInvalid(activity) && activity.getCameraDevice() != null) {
            CameraDevice captureController = activity.getCameraDevice();
            refreshControls(false, captureController);
            if (!recording && lightForbiddenView != null && lightForbiddenView.getVisibility() == View.VISIBLE) {
                captureController.setFlashState(captureController.getFlashState());
            }
        }
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Measured against the 30000 cap set in findView.
     */
    public void setRecordProgress(int duration) {
        progressView.setProgress(duration);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped once the activity is invalid; views are matched by identity, and any
        // other view does nothing.
        if (activity != null && !DialogUtils.isActivityInvalid(activity)) {
            if (v == recordButton) {
                activity.onClickRecordVideo(v);
            } else if (v == changeCameraButton) {
                activity.onChangeCamera(v);
            } else if (v == lightForbiddenView) {
                activity.onLightForbidden(v);
            } else if (v == backCancelButton) {
                activity.onBackHint(v);
            } else if (v == shootView) {
                activity.onTakePicture();
            }
        }
    }

    /**
     * Changes only the text; onRecordStarted and resetTimeText decide whether it is visible.
     */
    public void showRecordTime(String timeText) {
        recordTimeView.setText(timeText);
    }

    /**
     * This restores the idle recording UI and re-shows the controls that onRecordStarted hid.
     * timeText becomes the reset label.
     */
    public void resetTimeText(String timeText) {
        recordButton.setImageResource(R.drawable.shape_video_start);
        progressView.setProgress(0);
        recordButton.setEnabled(true);
        recordPointView.setVisibility(View.GONE);
        // The text is set before the view is hidden, so onRecordStarted later shows timeText
        // instead of the last tick.
        recordTimeView.setText(timeText);
        recordTimeView.setVisibility(View.GONE);
        if (recordPointAnimation.isRunning()) {
            recordPointAnimation.stop();
        }
        changeCameraButton.setVisibility(View.VISIBLE);
        backCancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the record time and shows the start-video error; errorCode and errorMessage are only
     * logged.
     */
    public void showError(int errorCode, String errorMessage) {
        if (activity != null && !DialogUtils.isActivityInvalid(activity)) {
            activity.resetRecordTime();
            PhotoSaver.showStartVideoError(activity);
            Logger.d(getClass().getSimpleName(), "onRecordError:code=" + errorCode + ",errMsg=" + errorMessage);
        }
    }
}
