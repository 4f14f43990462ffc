/*
 * Wraps each request in a RemoteCheckTask and hands it to the executor it was given. loadAsync
 * returns at once, and the callback fires later on the main handler, not on the caller's thread.
 */
package com.galvonex.web.miniapp.source.remote;

import com.galvonex.web.miniapp.data.MiniAppPackage;
import com.galvonex.web.miniapp.source.MiniAppSource;

import java.util.concurrent.Executor;

/**
 * MiniApp 远程数据源
 *
 */

public class RemoteMiniAppSource implements MiniAppSource {

    private Executor executor;

    public RemoteMiniAppSource(Executor executor) {
        this.executor = executor;
    }

    public void loadAsync(MiniAppPackage miniAppPackage, MiniAppSource.Callback callback) {
        Runnable runnable = new RemoteCheckTask(miniAppPackage, callback);
        executor.execute(runnable);
    }

}
