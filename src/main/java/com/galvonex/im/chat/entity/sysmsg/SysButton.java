package com.galvonex.im.chat.entity.sysmsg;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A button under a system message: its name, the link it opens, and the action to report.
 */
public class SysButton implements Serializable {
    public String name;
    public String uri;
    public String action;
    public String gotoUrl;

    public SysButton(JSONObject json) {
        name = json.optString("name");
        uri = json.optString("uri");
        action = json.optString("action");
        gotoUrl = json.optString("goto");
    }
}
