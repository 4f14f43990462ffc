package com.dornemex.eas.eclite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A light app as the app center lists it: what it is, its pictures, whether it is paid and bought,
 * and whether it may be opened.
 */
public class PortalModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String appName;
    private String appLogo;
    private int appType;
    private String appNote;
    private String appClientVersion;
    private String[] tags;
    private boolean deleted;

    /** 1: a paid app. */
    @SerializedName(value = "FIsFree", alternate = {"fisFree"})
    public int FIsFree;
    /** Sold as part of a suite. */
    public boolean fIsBout;
    /** 1, 3, 4, 5: not bought (yet). */
    public int orderState;
    public String orderUrl;
    public int openStatus = -1;
    public int canOpen = -1;
    public int supportType = -1;
    public int authType = -1;
    public String domainName;
    public boolean accessControl;
    public String accessControlIndexUrl;
    public String[] infoUrls;
    public String[] infoCaseUrls;
    /** The admin has already been asked to open the app. */
    public boolean hasNotice;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public int getAppType() {
        return appType;
    }

    public String getAppNote() {
        return appNote;
    }

    public String getAppClientVersion() {
        return appClientVersion;
    }

    public String[] getTags() {
        return tags;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
