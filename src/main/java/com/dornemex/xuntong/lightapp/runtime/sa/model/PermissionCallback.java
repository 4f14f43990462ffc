/*
 * Callback for permission request outcomes: subclasses in this package implement granted and
 * denied, and the raw-result hook does nothing by default.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.model;

import java.util.List;

public abstract class PermissionCallback {

    abstract void onPermissionsGranted(int requestCode,List<String> perms);
    abstract void onPermissionsDenied(int requestCode,List<String> perms);
    public void  onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){};

}
