package com.galvonex.utils;

/**
 * The company's notice pop-ups. The IM push "notice_dialog" tells when they last changed; the
 * manager keeps the newest change time. (The request that fetches the pop-ups is not in this
 * tree.)
 */
public class NoticeDialogManager {
    private static final NoticeDialogManager INSTANCE = new NoticeDialogManager();
    private long lastUpdateTime;

    public static NoticeDialogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void handleUpdate(long updateTime) {
        if (updateTime > lastUpdateTime) {
            lastUpdateTime = updateTime;
        }
    }
}
