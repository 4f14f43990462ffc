/*
 * Response model whose portal string is compared with "new"; a null or any other value makes
 * isNewPortal return false.
 */
package com.galvonex.portal.request;

import android.text.TextUtils;

import com.galvonex.request.IProguardKeeper;

public class PortalCtoModel implements IProguardKeeper {
    private String portal;

    public boolean isNewPortal() {
        return TextUtils.equals("new", portal);
    }
}
