/*
 * Read-only response with prompt text, a URL and three flags. It has no setters, so values come
 * from whatever fills the fields, and allowStart stays true unless it is filled otherwise.
 */
package com.galvonex.meeting.common.http.model;

import com.galvonex.request.IProguardKeeper;

public class OwanceModel implements IProguardKeeper {

    private String text;
    private String url;
    private boolean admin;
    private boolean popup;// 是否弹窗提示
    private boolean allowStart = true;// 是否允许开启此种类型的会议



    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAdmin() {
        return admin;
    }


    public boolean isAllowStart() {
        return allowStart;
    }

    public boolean isPopup() {
        return popup;
    }
}
