/*
 * Storage under another name, the same array object.
 */
package com.galvonex.permission;

public final class PermissionGroups {
    public static final String[] STORAGE = PermissionConstants.STORAGE;

    private PermissionGroups() {
    }
}
