/*
 * Supplies a permission list and checks whether given permissions are held.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

public interface PermissionChecker2 {

    String[] getPermissions();

    boolean hasPermissions(String[] permissions);

}
