/*
 * Builds a request to the portal myApps path with no form parameters, since getParams returns the
 * shared empty array; setMode is not called, so NetRequest's default mode stays.
 */
package com.dornemex.eas.eclite.message.openserver.portal;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

/**
 * Fetches the light apps of my work zone.
 */
public class PortalAppsRequest extends NetRequest {

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/portal/myApps");
    }

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.EMPTY;
    }
}
