/*
 * Provides the shared base for IMClient engines and a process-wide singleton. Its public fields
 * hold the lazily built sync components, the host URL, the context and the debug flag, and
 * subclasses fill them in. getInstance builds the singleton as a YunIMMars.
 */
package com.galvonex.imsdk.core;

import android.content.Context;

import com.galvonex.imsdk.core.impl.YunIMMars;
import com.galvonex.imsdk.sync.GroupListFetcher;
import com.galvonex.imsdk.sync.MessageFetcher;
import com.galvonex.imsdk.sync.MessageSender;
import com.galvonex.imsdk.sync.QuerySender;

public abstract class SyncEngine implements IMClient {


    public static String host = "";
    protected static volatile SyncEngine instance = null;
    public static boolean logEnabled = false;
    public static boolean initialized = false;
    public GroupListFetcher chatManager;
    public MessageFetcher groupManager;
    public MessageSender fileManager;
    public boolean debugMode;
    public String hostUrl;
    public QuerySender systemManager;
    public Context context;

    /**
     * The unlocked null test lets calls skip the lock once the engine exists.
     */
    public static SyncEngine getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * The second null test inside the lock stops two racing threads from each building an engine.
     * The volatile field lets threads that skip the lock see the finished object.
     */
    private static void createInstance() {
        synchronized (YunIMMars.class) {
            if (instance == null) {
                instance = new YunIMMars();
            }
        }
    }


    /**
     * Does nothing by default; YunIMMars overrides it to pass the state to its Mars service.
     */
    public void setForeground(boolean foreground) {

    }


}
