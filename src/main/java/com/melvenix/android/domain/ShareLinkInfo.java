package com.melvenix.android.domain;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The invite link the server made for inviting people into the company: link, title and text of
 * the share, and the server's error code for the invite (5018: already invited or a member).
 */
public class ShareLinkInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String title;
    public String description;
    public int errorCode;

    public ShareLinkInfo() {
    }

    public ShareLinkInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        url = json.optString("url", json.optString("shortUrl", null));
        title = json.optString("title", null);
        description = json.optString("description", json.optString("content", null));
        errorCode = json.optInt("errorCode", 0);
    }
}
