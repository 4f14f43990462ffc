/*
 * Requests runtime permissions through the host activity and, when they are denied, keeps asking
 * through a dialog that can send the user to system settings. Granting calls onGranted, and
 * cancelling the dialog calls onDenied. The confirm button sets pendingSettings, and the host's
 * onResume must call this class's onResume so the permissions are checked again on return. If they
 * are granted it calls onGranted; if they are still missing it shows the dialog again. A listener
 * must be set before any request, since every path calls it without a null check.
 */
package com.galvonex.meeting.common.permission;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.meeting.common.MeetingResources;

import java.util.List;

public class PermissionHelper {
    private MelveNixFragmentActivity activity;
    private PermissionResultListener listener;

    /**
     * True only between pressing the settings button and the next onResume, so unrelated resumes
     * do nothing.
     */
    private boolean pendingSettings = false;
    /**
     * Kept from the last requestPermissions so that onResume rechecks the same set.
     */
    private String[] permissions;

    /**
     * Dialog body text; set it with setMessage before a request can end in the dialog.
     */
    private String message;

    public PermissionHelper(MelveNixFragmentActivity activity) {
        this.activity = activity;
    }

    private void showSettingsDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(MeetingResources.String.common_util_permission_request_title)
                .setMessage(message)
                .setNegativeButton(MeetingResources.String.common_util_permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDenied();
                    }
                })
                .setPositiveButton(MeetingResources.String.common_util_permission_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingSettings = true;
                        PermissionUtils.openSettings(activity);
                    }
                })
                .create();

        // Dialog buttons exist only after show, so their colors are set afterwards and only when
        // both buttons are present.
        dialog.show();
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null
                && dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, MeetingResources.Color.common_util_fc5));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, MeetingResources.Color.common_util_fc2));
        }

    }

    public void setListener(PermissionResultListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        if (pendingSettings) {
            // The flag is cleared before the check, so the dialog shown again re-arms it only if
            // the user presses confirm again.
            pendingSettings = false;
            if (PermissionUtils.hasPermissions(activity, permissions)) {
                listener.onGranted();
            } else {
                showSettingsDialog();
            }
        }
    }

    public void requestPermissions(String... permissions) {
        this.permissions = permissions;
        activity.requestPermissionsOrRun(123, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                listener.onGranted();
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                // An empty or null list (an interrupted request) grants nothing and shows no dialog.
                if (perms != null && !perms.isEmpty()) {
                    showSettingsDialog();
                }
            }
        }, permissions);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
