/*
 * Public-field holder for one app entry, with its identifiers, display name, links, logo as a URL
 * or an int, type and flags. It has no behavior.
 */
package com.galvonex.domain;

import com.galvonex.request.IProguardKeeper;

public class CommonAppBean implements IProguardKeeper {
    public String appGuideUrl;
    public String appId;
    public String appName;
    public String appUrl;
    public String pid;
    public String logoUrl;
    public int logo;
    public int appType;
    public boolean miniApp;
    public String urlParam;
}
