/*
 * Wraps AndroidX permission checks and requests and folds the per-permission result arrays into
 * one granted or denied callback. It also shows a dialog that leads to the app's system settings
 * page. Several public methods are second names that only forward to hasPermissions,
 * requestPermissions, handleResult, openAppSettings or showPermissionDialog. handleResult expects
 * the arrays the platform passes to onRequestPermissionsResult after requestPermissions.
 */
package com.galvonex.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jgxxjs.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests, the result split into granted and refused, and the
 * dialog that sends the user to the app's settings page.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * A null context gives false; an empty permission list gives true, since the loop never runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Another name for hasPermissions.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        return hasPermissions(context, permissions);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Returns at once; the answer reaches the activity's onRequestPermissionsResult under this
        // request code.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        requestPermissions(activity, requestCode, permissions);
    }

    /**
     * Hands an onRequestPermissionsResult on to the callback: granted with all permissions when
     * every one was granted, else denied with the refused ones.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        // Without a callback the arrays are never read.
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // A missing or non-granted entry in grantResults counts as refused, so a shorter results
        // array can't throw here.
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Granted needs at least one permission and none refused. With permissions [fine, coarse]
        // and results [GRANTED, DENIED], denied holds [coarse], and onPermissionsDenied gets that
        // list. An interrupted request arrives with empty arrays, so it also ends in
        // onPermissionsDenied with an empty list.
        if (denied.isEmpty() && !granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        } else {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * Another name for handleResult, as are the two methods below.
     */
    public static void dispatchResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        handleResult(requestCode, permissions, grantResults, callback);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        handleResult(requestCode, permissions, grantResults, callback);
    }

    public static void onRequestResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        handleResult(requestCode, permissions, grantResults, callback);
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void openAppSettings(Context context) {
        // The package Uri built from this app's name selects its details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-activity context needs a new task, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // If nothing handles the intent, the call does nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openSettings(Context context) {
        openAppSettings(context);
    }

    /**
     * Tells why a permission is needed: "去设置" opens the app's settings page, "取消" runs
     * onCancel (may be null).
     */
    public static void showPermissionDialog(final Activity activity, DialogInterface.OnClickListener onCancel, String message) {
        // A window on a missing or finishing activity can fail to show, so nothing is shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable, so back and outside taps leave it open; a null onCancel still dismisses
        // it on 取消.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_permission_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.common_permission_dialog_cancel, onCancel)
                .setPositiveButton(R.string.common_permission_dialog_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                })
                .show();
    }

    /**
     * Another name for showPermissionDialog, as are the four methods below.
     */
    public static void showTipDialog(Activity activity, DialogInterface.OnClickListener onCancel, String message) {
        showPermissionDialog(activity, onCancel, message);
    }

    public static void showPermissionTip(Activity activity, DialogInterface.OnClickListener onCancel, String message) {
        showPermissionDialog(activity, onCancel, message);
    }

    public static void showDeniedDialog(Activity activity, DialogInterface.OnClickListener onCancel, String message) {
        showPermissionDialog(activity, onCancel, message);
    }

    public static void showPermissionSettingDialog(Activity activity, DialogInterface.OnClickListener onCancel, String message) {
        showPermissionDialog(activity, onCancel, message);
    }

    public static void showPermissionDeniedDialog(Activity activity, DialogInterface.OnClickListener onCancel, String message) {
        showPermissionDialog(activity, onCancel, message);
    }
}
