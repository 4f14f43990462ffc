/*
 * Reacts to the result of an overlay permission request with toasts: a denial shows a
 * no-permission message, and a result with show set shows a one-time hint to enable the
 * permission.
 */
package com.galvonex.overlay;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.app.context.AppResources;
import com.galvonex.common.activity.result.ActivityResultHelper;

public class OverlayPermissionTips {
    public static class OverlayPermissionCallback implements ActivityResultHelper.ResultCallback {
        @Override
        public void onResult(boolean isPermissionGranted, boolean show) {
            // Only the show flag decides; isPermissionGranted is not read.
            if (show) {
                showOverlayPermissionTip();
            }
        }

        @Override
        public void onDenied() {
            ToastUtils2.show(ResourceUtils.getContext(), AppResources.StringIds.corefoundation_no_system_overlay_permission);
        }
    }

    private static void showOverlayPermissionTip() {
        boolean isOpenSystemOverlayPermission = AppPrefs.getInstance().getBoolean("TIP_OPEN_SYSTEM_ALERT_PERMISSION", false);
        // A stored flag makes the hint appear once: after the first toast it is set to true and
        // later calls skip it.
        if (!isOpenSystemOverlayPermission) {
            ToastUtils2.show(ResourceUtils.getContext(), AppResources.StringIds.corefoundation_open_system_overlay_permission);
            AppPrefs.getInstance().putBoolean("TIP_OPEN_SYSTEM_ALERT_PERMISSION", true);
        }
    }
}
