/*
 * Drives chat through the MarsServiceProxy singleton. init2 wires the context, a shared anonymous
 * account and two callbacks into the service; login opens a session and logout closes it. A
 * lock-guarded ConnectType moves from Disonnected to Connecting in login. It then moves to
 * Connected or back to Disonnected when the service reports the result through connectionCallback.
 * Pushed JSON reaches the single PushMessage2 handler only for commands it subscribes to, and
 * connection events go to the single PushListener.
 */
package com.galvonex.imsdk.core.impl;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.mars.app.AppLogic;
import com.galvonex.imsdk.PushListener;
import com.galvonex.imsdk.PushMessage2;
import com.galvonex.imsdk.core.ConnectOptions;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.mars.remote.AuthCallback;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.remote.SessionListener;
import com.galvonex.imsdk.mars.service.MarsConfig;
import com.galvonex.imsdk.service.ConnectionListener;
import com.galvonex.imsdk.sync.GroupListFetcher;
import com.galvonex.imsdk.sync.MessageFetcher;
import com.galvonex.imsdk.sync.MessageSender;
import com.galvonex.imsdk.sync.QuerySender;
import com.galvonex.imsdk.sync.mars.MarsGroupListFetcher;
import com.galvonex.imsdk.sync.mars.MarsMessageFetcher;
import com.galvonex.imsdk.sync.mars.MarsMessageSender;
import com.galvonex.imsdk.sync.mars.MarsQuerySender;
import com.galvonex.log.Logger;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class YunIMMars extends SyncEngine {

    /**
     * Static, so every instance shares one account. Its id is drawn once, at class load, from a
     * Random seeded with the current time in seconds.
     */
    private static AppLogic.AccountInfo accountInfo = new AppLogic.AccountInfo(new Random(System.currentTimeMillis() / 1000).nextInt(), "anonymous");
    /**
     * Makes login's check-and-set of connectType and logout's teardown mutually exclusive.
     */
    private final Object object = new Object();
    private ConnectType connectType = ConnectType.Disonnected;
    private MarsServiceProxy marsService = MarsServiceProxy.getInstance();
    private PushListener imListener = null;
    private PushMessage2 messageHandler;
    /**
     * Dispatches pushed JSON messages to the message handler when it subscribes to their "cmd".
     */
    private AuthCallback authCallback = new AuthCallback() {

        @Override
        public void onPush(JSONObject push) {
            try {
                // Pushes that arrive before a handler is registered, and null pushes, are dropped
                // silently.
                if (YunIMMars.this.messageHandler == null) {
                    return;
                }
                if (push == null) {
                    return;
                }
                String cmd = push.optString("cmd");
                // Delivers the command name and the full JSON text; any exception from the handler
                // is printed and swallowed.
                if (YunIMMars.this.messageHandler.isTopicSubscribed(cmd)) {
                    YunIMMars.this.messageHandler.onPushMessage(cmd, push.toString());
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private SessionListener connectionCallback = new SessionListener() {

        // Relays session status codes to the PushListener as a timeout event; a RemoteException is
        // printed, not propagated.
        @Override
        public void onSessionUpdate(int errType, int errorCode) {
            if (YunIMMars.this.imListener != null) {
                try {
                    YunIMMars.this.imListener.onTimeout(errType, errorCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every path returns 0, whether or not a listener is set and whether or not it throws.
        @Override
        public int onOpenSession(int errType, String errorMessage) {
            if (errType == 0) {
                YunIMMars.this.connectType = ConnectType.Connected;
                if (YunIMMars.this.imListener == null) {
                    return 0;
                }
                try {
                    YunIMMars.this.imListener.onConnected();
                    return 0;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            YunIMMars.this.connectType = ConnectType.Disonnected;
            // For errType 2, the error text becomes a synthetic "auth" push before the disconnect
            // is reported.
            if (errType == 2) {
                YunIMMars.this.sendAuthCommand(errorMessage);
            }

            if (YunIMMars.this.imListener == null) {
                return 0;
            }
            try {
                YunIMMars.this.imListener.onDisconnected();
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return 0;
        }
    };

    /**
     * Parses the error text as JSON, and text that is not JSON becomes
     * {"success":false,"errorCode":2}. Either object then gets cmd "auth" and goes through
     * authCallback, so it reaches the handler only if "auth" is subscribed. Example: the text
     * "timeout" yields {"success":false,"errorCode":2,"cmd":"auth"}.
     */
    private void sendAuthCommand(String paramString) {
        JSONObject object = null;
        try {
            JSONObject localJSONObject = new JSONObject(paramString);
            object = localJSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
            try {
                object.put("success", false);
                object.put("errorCode", 2);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        try {
            object.put("cmd", "auth");
            this.authCallback.onPush(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init2(Context context, MarsConfig config) {
        init(context);
        marsService.setServiceConfig(config);
    }

    @Override
    public void addListener(ConnectOptions options) {

    }

    @Override
    public void setConnectionListener(ConnectionListener connectionListener) {
        marsService.setStatusListener(connectionListener);
    }

    @Override
    public GroupListFetcher getChatManager() {
        // Each Mars component is created on first request, reused afterwards and given this
        // engine, except MarsQuerySender.
        if (chatManager == null) {
            chatManager = new MarsGroupListFetcher(this);
        }
        return chatManager;
    }

    @Override
    public MessageFetcher getGroupManager() {
        if (groupManager == null) {
            groupManager = new MarsMessageFetcher(this);
        }
        return groupManager;
    }

    @Override
    public MessageSender getFileManager() {
        if (fileManager == null) {
            fileManager = new MarsMessageSender(this);
        }
        return fileManager;
    }

    @Override
    public QuerySender getSystemManager() {
        if (systemManager == null) {
            systemManager = new MarsQuerySender();
        }
        return systemManager;
    }


    public void disconnect() {
        // Marks the engine Disonnected after teardown, so a later login is not ignored.
        marsService.destroyServiceAndProcess();
        connectType = ConnectType.Disonnected;
    }

    @Override
    public void login(ConnectOptions options) {
        Logger.f("yzj-im", "YunIMMars login, method start");
        synchronized (object) {
            // A login while Connected or Connecting is ignored, so repeated calls cannot open a
            // second session.
            if (connectType == ConnectType.Connected
                    || connectType == ConnectType.Connecting) {
                String connTypeName = connectType == null ? "" : connectType.name();
                Logger.f("yzj-im", "YunIMMars login, connType is " + connTypeName + ", do nothing, return");
                return;
            } else {
                Logger.f("yzj-im", "YunIMMars login, do open session, set connType to connecting");
                this.hostUrl = options.getHost() + "/";
                // Set before the session request, so a login waiting on the lock sees Connecting
                // and returns.
                this.connectType = ConnectType.Connecting;
                // Config and profile are applied before requestOpenSession because logout clears
                // both.
                this.marsService.setServiceConfig(options.getMarsConfig());
                this.marsService.setProfile(options);
                this.marsService.requestOpenSession();
                return;
            }
        }
    }

    @Override
    public void setImListener(PushListener listener) {
        imListener = listener;
    }

    @Override
    public void addMessageListener(PushMessage2 message) {
        // Replaces any earlier handler, because authCallback dispatches to only one.
        messageHandler = message;
    }

    @Override
    public void cancelAll() {

    }

    public void init(Context context) {
        this.marsService.setContext(context);
        this.marsService.accountInfo = accountInfo;
        this.context = context;
        // authCallback is registered under id 3, and connectionCallback receives the session open
        // and update events.
        this.marsService.setPushListener(3, this.authCallback);
        this.marsService.setProxyListener(this.connectionCallback);
    }

    @Override
    public void setForeground(boolean foreground) {
        if (marsService != null) {
            marsService.setForeground(foreground);
        }
    }

    @Override
    public void setLogout(boolean logout) {
        // Only true triggers logout; false does nothing here.
        if (logout) {
            logout();
        }
    }

    public void logout() {
        // Holds the same lock as login, then resets the state, closes the session and clears the
        // config and profile. The next login must therefore supply them again.
        synchronized (this.object) {
            this.connectType = ConnectType.Disonnected;
            this.marsService.closeSession();
            this.marsService.setServiceConfig(null);
            this.marsService.setProfile(null);
            return;
        }
    }

    @Override
    public void setDebugMode(boolean enable) {

    }

    /**
     * Connection state guarded by object; Disonnected is both the starting state and the state
     * after logout.
     */
    enum ConnectType {
        Connecting, Connected, Disonnected;

        private ConnectType() {
        }
    }


}
