/*
 * Handles the "extMessageRead" command by calling GroupSyncManager.syncUnreadMessagesV2 with the
 * pushed lastUpdateTime when it is non-empty and newer than the cached external read timestamp.
 */
package com.galvonex.im.handler;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.service.GroupSyncManager;
import com.melvenix.android.util.TextUtil;
import com.galvonex.im.client.BaseCmdHandler;

import org.json.JSONObject;

public class ExtMessageReadCmdHandler extends BaseCmdHandler {
    @Override
    protected void realHandSingleMessage(JSONObject message) {
        String lastUpdateTime = message.optString("lastUpdateTime");
        // An absent or empty timestamp is dropped before the cache is read.
        if (!TextUtils.isEmpty(lastUpdateTime)) {
            String cacheLastUpdateTime = UserPrefs.getExtMsgLastReadUpdateTime();
            // An empty cache always syncs; otherwise the strings are compared lexicographically
            // and must be strictly greater.
            if (TextUtil.isEmpty(cacheLastUpdateTime) || lastUpdateTime.compareTo(cacheLastUpdateTime) > 0) {
                GroupSyncManager.getInstance().syncUnreadMessagesV2(lastUpdateTime);
            }
        }
    }

    @Override
    public String getCmdName() {
        return "extMessageRead";
    }
}
