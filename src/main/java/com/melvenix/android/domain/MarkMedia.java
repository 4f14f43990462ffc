package com.melvenix.android.domain;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * What a mark points at: its kind (type: 1 text, 2 image, 3 link), its text and description, its
 * picture, icon and header, the link it opens (uri) and when the marked message was sent.
 */
public class MarkMedia implements Serializable {
    public int type;
    public String text;
    public String description;
    public String imgUrl;
    public String icon;
    public String header;
    public String uri;
    public String sendTime;

    public MarkMedia() {
    }

    public MarkMedia(JSONObject json) {
        type = json.optInt("type");
        text = json.optString("text");
        description = json.optString("description");
        imgUrl = json.optString("imgUrl");
        icon = json.optString("icon");
        header = json.optString("header");
        uri = json.optString("uri");
        sendTime = json.optString("sendTime");
    }
}
