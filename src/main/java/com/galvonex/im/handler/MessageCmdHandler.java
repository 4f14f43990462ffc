/*
 * Configures the shared BaseMessageCmdHandler logic for the "message" command: messages are not
 * persisted, and the cache key is the current user's last group fetch time from Cache.
 */
package com.galvonex.im.handler;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.im.client.BaseMessageCmdHandler;

public class MessageCmdHandler extends BaseMessageCmdHandler {
    @Override
    public String getCmdName() {
        return "message";
    }

    @Override
    protected boolean shouldPersist() {
        return false;
    }

    @Override
    protected String getUserCacheKey() {
        // Looked up for whichever user id EmpAccount holds at call time.
        return Cache.getGroupLastFetchTime(EmpAccount.getInstance().getCurrentUserId());
    }
}
