/*
 * Message object carrying one notify type; the three constants name the kinds of reload or refresh
 * a receiver can switch on.
 */
package com.galvonex.chatfile.data.event;

import com.galvonex.request.IProguardKeeper;

public class GFEvent implements IProguardKeeper {

    public static final int NOTIFY_RELOAD_COMMON_TAB = 100;
    public static final int NOTIFY_RELOAD_MEDIA_TAB = 101;
    public static final int NOTIFY_REFRESH_BATCH_BOTTOM = 102;

    public int notifyType;


    public GFEvent(int notifyType) {
        this.notifyType = notifyType;
    }
}
