/*
 * Request body holding a meeting type (TYPE_LIVE, TYPE_VIDEO or TYPE_AUDIO, not checked) and a
 * one-key-push flag, both fixed at construction.
 */
package com.galvonex.meeting.common.http.bean;

import com.galvonex.request.IProguardKeeper;

public class OwanceBean implements IProguardKeeper {
    public static final int TYPE_LIVE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    public OwanceBean(int type, boolean isOnekeyPush) {
        meetingType = type;
        oneKeyPush = isOnekeyPush;
    }

    private int meetingType;
    private boolean oneKeyPush;//是否一键推送
}
