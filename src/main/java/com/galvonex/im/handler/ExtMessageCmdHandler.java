/*
 * Configures the shared BaseMessageCmdHandler logic for the "extMessage" command: messages are
 * persisted, and the user cache key comes from the external-group last update time in UserPrefs.
 */
package com.galvonex.im.handler;

import com.melvenix.android.data.prefs.UserPrefs;
import com.galvonex.im.client.BaseMessageCmdHandler;

/**
 * 外部群推送消息
 */
public class ExtMessageCmdHandler extends BaseMessageCmdHandler {
    @Override
    public String getCmdName() {
        return "extMessage";
    }

    @Override
    protected boolean shouldPersist() {
        return true;
    }

    /**
     * Read on each call, so it reflects whatever UserPrefs holds at that moment.
     */
    @Override
    protected String getUserCacheKey() {
        return UserPrefs.getExtGroupLastUpdateTime();
    }
}
