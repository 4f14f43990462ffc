/*
 * Sets up incoming-call recognition. The static init registers one process-wide call-state
 * listener, which feeds TelephoneRecognitionReceiver. An instance is bound to one fragment
 * activity and runs the permission flow: the call-log permission first, then overlay permission.
 * It also reports whether the feature can run, and forwards a display mode to its
 * ActivityResultHelper. On MIUI devices a one-time dialog asks the user to grant permissions by
 * hand, until that dialog's done button records a preference.
 */
package com.galvonex.telephone_rec;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.DeviceModelUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.common.activity.result.ActivityResultHelper;
import com.galvonex.log.Logger;
import com.galvonex.overlay.OverlayPermissionTips;

import java.util.List;

public class CallRecognitionManager {
    private static final String TAG = "b";

    private MelveNixFragmentActivity activity;
    private ActivityResultHelper helper;
    /**
     * Kept static so that the listener is registered at most once per process, no matter how many
     * managers exist.
     */
    private static CallStateListener phoneStateListener;

    public CallRecognitionManager(MelveNixFragmentActivity activity) {
        this.activity = activity;
        helper = new ActivityResultHelper();
    }

    /**
     * Shows the dialog only on MIUI, and only while the preference is unset. The preference is set
     * solely by the dialog's done button.
     */
    public static void showMiuiPermissionDialog(FragmentActivity activity) {
        if (DeviceModelUtils.isMiui()) {
            if (!AppPrefs.isSetPermissionWhenCallRecognition()) {
                MiuiPermissionDialogFragment.newInstance()
                        .show(activity.getSupportFragmentManager(), "miui");
            }
        }

    }

    /**
     * Left as an empty method so that existing callers still compile.
     */
    @Deprecated
    public static void showRecognitionWindow() {
    }

    /**
     * Called before the app dials. The window shows only for ringing (incoming) calls, so an
     * outgoing call needs no mark any more.
     */
    @Deprecated
    public static void markOutgoingCall() {
    }

    /**
     * Safe to call more than once. After the listener exists, later calls do nothing. If no
     * TelephonyManager is available, the field stays null so a later call can try again. The
     * listener is never unregistered here.
     */
    public static void init(Context context) {
        Logger.d(TAG, "accept: " + Thread.currentThread().getName());

        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneStateListener == null) {
            Logger.d(TAG, "accept: !=null ");
            phoneStateListener = new CallStateListener();
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Below Android P the call log is not requested, and onSuccess fires at once. From P onward,
     * READ_CALL_LOG is requested under code 123, and overlay permission is requested only after
     * that is granted.
     */
    public void requestCallLogPermission(PermissionResultCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callback.onSuccess();
            return;
        }
        activity.requestPermissionsOrRun(123, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> permissions) {
                // The outcome of the overlay step decides the final result. Cancel and deny lead
                // to onDenied, and any onResult leads to onSuccess.
                helper.requestOverlayPermission(activity, new OverlayPermissionTips.OverlayPermissionCallback() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                        callback.onDenied();
                    }

                    @Override
                    public void onResult(boolean dialogClicked, boolean success) {
                        super.onResult(dialogClicked, success);
                        callback.onSuccess();
                    }

                    @Override
                    public void onDenied() {
                        super.onDenied();
                        callback.onDenied();
                    }
                });
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> permissions) {
                // onDenied is reported first, and then a settings dialog is shown whose click
                // listener does nothing.
                callback.onDenied();
                PermissionUtils.showPermissionSettingDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, ResourceUtils.getString2(R.string.telephone_tip_permission_log));
            }
        }, Manifest.permission.READ_CALL_LOG);
    }

    /**
     * True only when the user toggle is on, the call-log permission is held (checked only on P and
     * later), and the app may draw overlays.
     */
    public boolean isEnable() {
        boolean callLogPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            callLogPermission = PermissionUtils.hasPermission(activity, Manifest.permission.READ_CALL_LOG);
        }
        return UserPrefs.isEnablePhoneReceiver()
                && callLogPermission
                && ActivityResultHelper.hasOverlayPermission(activity);
    }

    /**
     * Passes the mode straight to the helper's onActivityResult.
     */
    public void setDisplayMode(int mode) {
        helper.onActivityResult(mode);
    }

    public interface PermissionResultCallback {
        void onSuccess();

        void onDenied();
    }
}
