/*
 * Result of guide matching: the chosen phone name and OS version, empty by default.
 */
package com.galvonex.navigatorlib.permissionguide;

public class PermissionPhoneBean {

    public String phoneName = "";
    public String phoneOSVersion = "";
}
