/*
 * Handles the "exitGroup" command by calling GroupSyncManager.syncGroupIds when the pushed
 * lastUpdateTime is newer than the cached exit-groups timestamp; unlike the external-group handler
 * it uses the non-full sync.
 */
package com.galvonex.im.handler;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.service.GroupSyncManager;
import com.melvenix.android.util.TextUtil;
import com.galvonex.im.client.BaseCmdHandler;

import org.json.JSONObject;

public class ExitGroupCmdHandler extends BaseCmdHandler {
    @Override
    protected void realHandSingleMessage(JSONObject message) {
        String lastUpdateTime = message.optString("lastUpdateTime");
        String cacheLastUpdateTime = UserPrefs.getExitGroupsLastUpdateTime();
        // An empty cache always syncs; otherwise the lexicographic string comparison must be
        // strictly greater, so a repeated timestamp is skipped.
        if (TextUtil.isEmpty(cacheLastUpdateTime) || lastUpdateTime.compareTo(cacheLastUpdateTime) > 0) {
            GroupSyncManager.getInstance().syncGroupIds();
        }
    }

    @Override
    public String getCmdName() {
        return "exitGroup";
    }
}
