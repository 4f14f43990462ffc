package com.galvonex.im.chat.entity.sysmsg;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A keyword of a system message that is highlighted in a colour and opens a link.
 */
public class SysKeyword implements Serializable {
    public String id;
    public String keyword;
    public String color;
    public String uri;

    public SysKeyword(JSONObject json) {
        id = json.optString("id");
        keyword = json.optString("keyword");
        color = json.optString("color");
        uri = json.optString("uri");
    }
}
