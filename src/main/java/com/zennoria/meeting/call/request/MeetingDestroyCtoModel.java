/*
 * Read-only holder for an attached shorthand app's id, name and jump url. It has only getters, and
 * any field not supplied stays null.
 */
package com.zennoria.meeting.call.request;

import com.galvonex.request.IProguardKeeper;

public class MeetingDestroyCtoModel implements IProguardKeeper {
    private String shortHandAppId; // 附属应用appid
    private String shortHandTitle; // 附属应用名称
    private String shortHandUrl; // 跳转url

    public String getShortHandAppId() {
        return shortHandAppId;
    }

    public String getShortHandTitle() {
        return shortHandTitle;
    }

    public String getShortHandUrl() {
        return shortHandUrl;
    }
}
