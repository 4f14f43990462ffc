/*
 * Handles the "messageRead" command by calling GroupSyncManager.syncUnreadMessages with the pushed
 * lastUpdateTime when it is non-empty and newer than the cached read timestamp.
 */
package com.galvonex.im.handler;

import android.text.TextUtils;

import com.melvenix.android.service.GroupSyncManager;
import com.melvenix.android.util.TextUtil;
import com.melvenix.android.data.prefs.UserPrefs;
import com.galvonex.im.client.BaseCmdHandler;

import org.json.JSONObject;

public class MessageReadCmdHandler extends BaseCmdHandler {
    @Override
    protected void realHandSingleMessage(JSONObject message) {
        String lastUpdateTime = message.optString("lastUpdateTime");
        // An absent timestamp is returned early, before the cache is read.
        if (TextUtils.isEmpty(lastUpdateTime)) {
            return;
        }
        String cacheLastUpdateTime = UserPrefs.getMessageReadLastUpdateTime();
        // An empty cache always syncs; otherwise the strings are compared lexicographically and
        // must be strictly greater.
        if (TextUtil.isEmpty(cacheLastUpdateTime) || lastUpdateTime.compareTo(cacheLastUpdateTime) > 0) {
            GroupSyncManager.getInstance().syncUnreadMessages(lastUpdateTime);
        }
    }

    @Override
    public String getCmdName() {
        return "messageRead";
    }
}
