/*
 * Defines the contract a chat engine offers: setup through init2 or addListener, login and logout,
 * listener registration, and accessors for four sync components whose getter names differ from the
 * types they return. Both implementations extend SyncEngine. YunIMMars drives a Mars service
 * directly, while ServiceIMClient forwards to IMServiceProxy.
 */
package com.galvonex.imsdk.core;

import android.content.Context;

import com.galvonex.imsdk.PushListener;
import com.galvonex.imsdk.PushMessage2;
import com.galvonex.imsdk.mars.service.MarsConfig;
import com.galvonex.imsdk.service.ConnectionListener;
import com.galvonex.imsdk.sync.GroupListFetcher;
import com.galvonex.imsdk.sync.MessageFetcher;
import com.galvonex.imsdk.sync.MessageSender;
import com.galvonex.imsdk.sync.QuerySender;

public interface IMClient {


    void init2(Context context, MarsConfig config);

    void addListener(ConnectOptions connectOptions);

    void setConnectionListener(ConnectionListener connectionListener);

    GroupListFetcher getChatManager();

    MessageFetcher getGroupManager();

    MessageSender getFileManager();

    QuerySender getSystemManager();


    void login(ConnectOptions options);

    void setImListener(PushListener listener);

    void addMessageListener(PushMessage2 message);


    void cancelAll();

    void setLogout(boolean isLogout);

    void setDebugMode(boolean enable);

}
