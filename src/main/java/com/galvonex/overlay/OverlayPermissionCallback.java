package com.galvonex.overlay;

import com.galvonex.common.activity.result.ActivityResultHelper;

/**
 * Overlay permission answer split into granted and denied.
 */
public abstract class OverlayPermissionCallback implements ActivityResultHelper.ResultCallback {

    @Override
    public void onResult(boolean granted, boolean fromSettings) {
        if (granted) {
            onGranted(true, fromSettings);
        } else {
            onDenied();
        }
    }

    /**
     * isFromSystem is true when the user granted it on the settings page just now.
     */
    public void onGranted(boolean allGranted, boolean isFromSystem) {
    }

    @Override
    public void onDenied() {
    }
}
