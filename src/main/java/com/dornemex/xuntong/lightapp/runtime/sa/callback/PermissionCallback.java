/*
 * Callback receiving a permission check's outcome as granted and denied arrays.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

public interface PermissionCallback {

	void onPermissionsChecked(String[] granted, String[] denied);
}
