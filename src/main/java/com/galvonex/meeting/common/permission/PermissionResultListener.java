/*
 * Receives PermissionHelper's outcome: permissions granted, or the settings dialog cancelled.
 */
package com.galvonex.meeting.common.permission;

public interface PermissionResultListener {
    void onGranted();

    void onDenied();
}
