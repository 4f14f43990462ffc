/*
 * Process-wide singleton that sends mini app loads to two sources. loadLocal goes to
 * LocalMiniAppSource, which copies the bundled asset on the caller's thread and then starts a
 * remote check itself through this repository. loadRemote goes to RemoteMiniAppSource, which runs
 * the check on the pool this repository owns. Both sources report through MiniAppSource.Callback.
 */
package com.galvonex.web.miniapp.source;

import com.galvonex.common.util.ThreadPoolFactory;
import com.galvonex.web.miniapp.data.MiniAppPackage;
import com.galvonex.web.miniapp.source.local.LocalMiniAppSource;
import com.galvonex.web.miniapp.source.remote.RemoteMiniAppSource;

import java.util.concurrent.ExecutorService;

/**
 * MiniApp 数据获取访问入口
 *
 */

public class MiniAppRepository {

    private static volatile MiniAppRepository sInstance;

    private ExecutorService executorService;
    private LocalMiniAppSource localSource;
    private RemoteMiniAppSource remoteSource;

    public static MiniAppRepository getInstance() {
        if (sInstance == null) {
            synchronized (MiniAppRepository.class) {
                if (sInstance == null) {
                    sInstance = new MiniAppRepository();
                }
            }
        }
        return sInstance;
    }

    private MiniAppRepository() {
        // The pool is created once with the singleton and handed only to the remote source, so
        // every remote check, from any caller, shares it.
        executorService = ThreadPoolFactory.create(10, "MiniAppRepository-%d");
        localSource = new LocalMiniAppSource();
        remoteSource = new RemoteMiniAppSource(executorService);
    }

    /**
     * Runs synchronously, including asset I/O, and its final remote check is queued on the pool
     * before it returns.
     */
    public void loadLocal(MiniAppPackage miniAppPackage, MiniAppSource.Callback callback) {
        localSource.loadFromAssets(miniAppPackage, callback);
    }

    public void loadRemote(MiniAppPackage miniAppPackage, MiniAppSource.Callback callback) {
        remoteSource.loadAsync(miniAppPackage, callback);
    }

}
