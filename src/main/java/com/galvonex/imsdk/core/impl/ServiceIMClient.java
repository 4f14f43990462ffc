/*
 * Implements the engine by forwarding calls to the static IMServiceProxy.instance, and every
 * proxy-bound call does nothing while that instance is null. Sync components are built on first
 * request and cached in the SyncEngine fields, so later calls return the same object. Session
 * setup happens in addListener, which passes the token, session key and user agent to the proxy.
 */
package com.galvonex.imsdk.core.impl;

import android.content.Context;

import com.galvonex.imsdk.PushListener;
import com.galvonex.imsdk.PushMessage2;
import com.galvonex.imsdk.core.ConnectOptions;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.mars.service.MarsConfig;
import com.galvonex.imsdk.service.ConnectionListener;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.sync.GroupListFetcher;
import com.galvonex.imsdk.sync.MessageFetcher;
import com.galvonex.imsdk.sync.MessageSender;
import com.galvonex.imsdk.sync.QuerySender;
import com.galvonex.imsdk.api.impl.CommandApiImpl;
import com.galvonex.imsdk.api.impl.GroupListApiImpl;
import com.galvonex.imsdk.api.impl.MessageApiImpl;
import com.galvonex.imsdk.api.impl.SendApiImpl;

public class ServiceIMClient extends SyncEngine {
    @Override
    public void init2(Context context, MarsConfig config) {

    }

    @Override
    public void addListener(ConnectOptions options) {
        if (IMServiceProxy.instance != null) {
            IMServiceProxy.instance.initSession(options.getOpenToken(), options.getSessionKey(), options.getUserAgent(), true);
        }
        // Runs even when no proxy exists, so the host URL is always recorded; for a host h it
        // becomes h followed by "/".
        this.hostUrl = options.getHost() + "/";
    }

    @Override
    public void setConnectionListener(ConnectionListener connectionListener) {
        if (IMServiceProxy.instance != null) {
            IMServiceProxy.instance.setListener(connectionListener);
        }
    }

    @Override
    public GroupListFetcher getChatManager() {
        if (chatManager == null) {
            chatManager = new GroupListApiImpl(this);
        }
        return chatManager;
    }

    @Override
    public MessageFetcher getGroupManager() {
        if (groupManager == null) {
            groupManager = new MessageApiImpl(this);
        }
        return groupManager;
    }

    @Override
    public MessageSender getFileManager() {
        if (fileManager == null) {
            fileManager = new SendApiImpl(this);
        }
        return fileManager;
    }

    @Override
    public QuerySender getSystemManager() {
        if (systemManager == null) {
            // Unlike the other three components, this one is built without a reference to the
            // engine.
            systemManager = new CommandApiImpl();
        }
        return systemManager;
    }

    @Override
    public void login(ConnectOptions options) {

    }

    @Override
    public void setImListener(PushListener listener) {
        // When registerPushListener returns false, the listener is stored directly in the proxy's
        // pushListener field instead.
        if (IMServiceProxy.instance != null && !IMServiceProxy.instance.registerPushListener(listener)) {
            IMServiceProxy.instance.pushListener = listener;
        }
    }

    @Override
    public void addMessageListener(PushMessage2 message) {
        if (IMServiceProxy.instance != null) {
            // A message the proxy reports it could not send is queued in pendingCommands rather
            // than dropped.
            if (!IMServiceProxy.instance.sendMessage(message)) {
                IMServiceProxy.instance.pendingCommands.add(message);
            }
        }
    }

    @Override
    public void cancelAll() {
        if (IMServiceProxy.instance != null) {
            IMServiceProxy.instance.cancelAll();
        }
    }

    @Override
    public void setForeground(boolean foreground) {

    }

    @Override
    public void setLogout(boolean logout) {
        if (IMServiceProxy.instance != null) {
            // Inverts the flag: logging out (true) disables push, and false enables it.
            IMServiceProxy.instance.setPushEnabled(!logout);
        }
    }

    @Override
    public void setDebugMode(boolean enable) {
        if (IMServiceProxy.instance != null) {
            IMServiceProxy.instance.setDebugMode(enable);
        }
        // Stored locally after forwarding, so the flag is kept even when no proxy is present.
        debugMode = enable;
    }
}
