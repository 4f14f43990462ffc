package com.galvonex.permission;

import java.util.List;

/**
 * Result of a runtime permission request. The screens name the two outcomes in several ways
 * (onPermissionsGranted, onPermissionGranted, onGranted and the same for denied); each name hands
 * on to the next, so a screen overrides whichever it uses.
 */
public interface PermissionCallback {

    /**
     * Every requested permission is granted.
     */
    default void onPermissionsGranted(int requestCode, List<String> permissions) {
        onPermissionGranted(requestCode, permissions);
    }

    default void onPermissionGranted(int requestCode, List<String> permissions) {
        onGranted(requestCode, permissions);
    }

    default void onGranted(int requestCode, List<String> permissions) {
    }

    /**
     * At least one permission is refused; the list holds the refused ones.
     */
    default void onPermissionsDenied(int requestCode, List<String> permissions) {
        onPermissionDenied(requestCode, permissions);
    }

    default void onPermissionDenied(int requestCode, List<String> permissions) {
        onDenied(requestCode, permissions);
    }

    default void onDenied(int requestCode, List<String> permissions) {
    }
}
