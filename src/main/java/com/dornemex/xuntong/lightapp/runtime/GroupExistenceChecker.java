/*
 * Reports through a BoolCallback whether a group is known, syncing the group list from the server
 * when it is not cached. ensureGroupLoaded answers at once when the id is empty or the group is
 * cached. Otherwise it registers groupLoadListener with MessageDispatcher and starts a sync. When
 * a reply arrives, the listener re-checks the cache, then scans the reply's group list for the id.
 */
package com.dornemex.xuntong.lightapp.runtime;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.dispatch.MessageDispatcher;
import com.dornemex.eas.eclite.dispatch.MessageListener;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.im.client.ImClientManager;

/**
 * 检查群是否存在,如不存在则同步最新群列表
 */
public class GroupExistenceChecker {

    BoolCallback resultCallback;
    private String groupId;

    public GroupExistenceChecker(BoolCallback listener, String groupId) {
        this.resultCallback = listener;
        this.groupId = groupId;
    }

    /**
     * 检查本地群是否存在,如不存在则同步最新群列表
     * @param groupId
     */
    public void ensureGroupLoaded(String groupId){
        // An empty id answers false without touching the cache or the network.
        if (StringUtils2.isEmpty(groupId)) {
            resultCallback.onResult(false);
            return;
        }
        Group group = Cache.loadGroup(groupId);
        if (group != null) {
            resultCallback.onResult(true);
        } else {
            // The listener is registered before the sync starts so the reply is not missed;
            // it removes itself when the reply arrives.
            MessageDispatcher.addListener(groupLoadListener);
            // The current user's stored last-fetch time is passed along with the sync request.
            String lastFetchIntermitTime = Cache.getGroupLastFetchTime(EmpAccount.getInstance().getCurrentUserId());
            // The first argument is true only when the id ends with AppConfig.GROUP_ID_SUFFIX.
            ImClientManager.getInstance().syncGroupList(groupId.endsWith(AppConfig.GROUP_ID_SUFFIX), lastFetchIntermitTime);
        }
    }

    private MessageListener groupLoadListener = new MessageListener() {
        @Override
        public void onMessage(NetResponse anMsg) {
            // Removing itself first means a later message of the same type cannot fire the
            // callback a second time.
            MessageDispatcher.removeListener(this);
            // This reads the groupId field given to the constructor, not the argument passed to
            // ensureGroupLoaded.
            Group group = Cache.loadGroup(groupId);
            // 未找到群
            if (group == null) {
                boolean isInGroup = false;
                // The cast assumes every message delivered here is a GroupListResponse; any other
                // type throws ClassCastException.
                GroupListResponse realResponse = (GroupListResponse) anMsg;
                if (realResponse != null) {
                    if (realResponse != null && realResponse.getGroupList() != null && realResponse.getGroupList().size() > 0) {
                        for (int i = 0; i < realResponse.getGroupList().size(); i++) {
                            // Entries without an id are skipped rather than compared.
                            if (StringUtils2.isEmpty(realResponse.getGroupList().get(i).groupId)) {
                                continue;
                            }
                            if (groupId.equals(realResponse.getGroupList().get(i).groupId)) {
                                isInGroup = true;
                                resultCallback.onResult(isInGroup);
                                return;
                            }
                        }
                    }
                }
                // False when the reply is null, its list is empty, or no entry matches.
                resultCallback.onResult(isInGroup);
            } else {// 找到群
                resultCallback.onResult(true);
            }
        }

        @Override
        public int getType() {
            return 10;
        }
    };
}
