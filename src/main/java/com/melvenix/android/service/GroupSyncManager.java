package com.melvenix.android.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.eas.eclite.dispatch.MessageListener;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.mixcloud.params.ParamsParser;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ActivityIntentTools;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps the group-list listeners (dispatch types 7 and 10 of MessageDispatcher), tells them
 * about every group list the IM client fetched, remembers which chat is open, and runs the
 * follow-up syncs the IM push commands ask for (exitGroup, messageRead, extMessageRead,
 * mCloudParam).
 */
public class GroupSyncManager {

    /** Dispatch type of listeners that want every fetched group list. */
    public static final int TYPE_GROUP_LIST = 7;
    /** Dispatch type of listeners waiting for one group to show up. */
    public static final int TYPE_GROUP_LOADED = 10;

    private static volatile GroupSyncManager instance;

    private final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GroupSyncManager");
            t.setDaemon(true);
            return t;
        }
    });
    /** Null until a chat reported itself; then "" means no chat is open. */
    private volatile String currentGroupId;

    GroupSyncManager() {
    }

    public static GroupSyncManager getInstance() {
        if (instance == null) {
            synchronized (GroupSyncManager.class) {
                if (instance == null) {
                    instance = new GroupSyncManager();
                }
            }
        }
        return instance;
    }

    // ---- listeners ----

    /** Adds the listener once; adding it again does not duplicate it. Null is ignored. */
    public void addListener(MessageListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(MessageListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public int getListenerCount() {
        return listeners.size();
    }

    /**
     * Hands a fetched group list to every listener. With {@code useNotifyThread} the listeners
     * run on this manager's worker thread (the caller is a fetch thread that must not wait),
     * otherwise on the calling thread. A listener that throws does not stop the others.
     */
    public void handleGroupInfo(final GroupInfoResponse response, boolean useNotifyThread, final boolean isExt) {
        if (response == null) {
            return;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                notifyListeners(response);
            }
        };
        if (useNotifyThread) {
            worker.execute(notify);
        } else {
            notify.run();
        }
    }

    void notifyListeners(NetResponse response) {
        for (MessageListener listener : listeners) {
            int type = listener.getType();
            if (type != TYPE_GROUP_LIST && type != TYPE_GROUP_LOADED) {
                continue;
            }
            try {
                listener.onMessage(response);
            } catch (Exception e) {
                // one failing listener must not keep the others from the list
            }
        }
    }

    // ---- the open chat ----

    /**
     * Id of the chat that is open now, "" when none. Before any chat reported itself the id
     * saved by the chat screen is used.
     */
    public String getCurrentGroupId() {
        String id = currentGroupId;
        if (id != null) {
            return id;
        }
        String saved = UserPrefs.getCurrentGroupId();
        return saved == null ? "" : saved;
    }

    public void setCurrentGroupId(String groupId) {
        currentGroupId = groupId == null ? "" : groupId;
    }

    /**
     * The chat screen reports the chat it shows (its group id on resume, "" when it closes), so
     * that the IM client does not prefetch or notify for the chat that is on screen.
     */
    public void notifyMarsUserChanged(String groupId) {
        setCurrentGroupId(groupId);
    }

    /** Opens a person's profile from a chat; the group goes along so the profile can show it. */
    public void openPersonInfo(Activity activity, String openId, Group group) {
        if (activity == null || TextUtils.isEmpty(openId)) {
            return;
        }
        ActivityIntentTools.openPersonInfoInGroup(activity, openId, group);
    }

    // ---- syncs asked for by push commands ----

    /** The user left (or was removed from) an inner group: fetch the inner group list again. */
    public void syncGroupIds() {
        syncGroups(false);
    }

    /** The user left an external group: fetch the external group list again. */
    public void syncGroupIdsFull() {
        syncGroups(true);
    }

    private void syncGroups(final boolean isExt) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ImClientManager.getInstance().syncGroupList(isExt, Me.get().open_eid);
            }
        });
    }

    /**
     * Messages of inner groups were read on another device: the group list (which carries the
     * unread counts) is fetched again and the push time is remembered.
     */
    public void syncUnreadMessages(final String lastUpdateTime) {
        if (TextUtils.isEmpty(lastUpdateTime)) {
            return;
        }
        UserPrefs.saveMessageReadLastUpdateTime(lastUpdateTime);
        syncGroups(false);
    }

    /** Same as {@link #syncUnreadMessages} for external groups. */
    public void syncUnreadMessagesV2(final String lastUpdateTime) {
        if (TextUtils.isEmpty(lastUpdateTime)) {
            return;
        }
        UserPrefs.saveExtMsgLastReadUpdateTime(lastUpdateTime);
        syncGroups(true);
    }

    /**
     * Company parameters changed on the server: they are fetched and applied
     * ({@link ParamsParser} stores them in TeamPrefs). The time is saved only after a
     * successful fetch, so a failed one is retried by the next command.
     */
    public void syncMixCloudParams(final String lastUpdateTime) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                MCloudParamsRequest request = new MCloudParamsRequest();
                request.eid = Me.get().open_eid;
                MCloudParamsResponse response = new MCloudParamsResponse();
                try {
                    NetRequestSender.send(request, response);
                } catch (Exception e) {
                    return;
                }
                if (response.isOk() && lastUpdateTime != null) {
                    UserPrefs.saveMCloudParamLastUpdateTime(lastUpdateTime);
                }
            }
        });
    }

    /** Reads the parameters of the current company. */
    public static class MCloudParamsRequest extends SignedApiRequest {
        public String eid;

        @Override
        public void initRequest() {
            setTypeAndPath(3, "openaccess/mcloud/getParam");
        }

        @Override
        public JSONObject getJsonBody() throws Exception {
            JSONObject json = new JSONObject();
            json.put("token", EmpAccountManager.getInstance().getOpenToken());
            json.put("eid", eid);
            return json;
        }
    }

    public static class MCloudParamsResponse extends NetResponse {
        @Override
        protected void decodeBody(JSONObject body) throws Exception {
            new ParamsParser().decodeBody(body);
        }
    }
}
