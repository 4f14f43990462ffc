/*
 * Puts and removes RouteCache items in the memory or disk store chosen by their type. Memory work
 * runs on the caller's thread. Disk work is posted to one background HandlerThread, so disk writes
 * and removals run one at a time in post order. After each disk write, a broadcast goes out with
 * the action broadcast_action_cache_finish and a boolean isSuccess extra.
 */
package com.galvonex.framework.router.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

/**
 * 路由预缓存数据
 */

public class RouteCacheManager {
    private Context mContext;
    private static volatile RouteCacheManager instance;
    private HandlerThread mHandlerThread;
    private Handler handler;
    private static final Object lock = new Object();

    private RouteCacheManager(Context context) {
        this.mContext = context;
        mHandlerThread = new HandlerThread("RouteCacheManager");
        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * The context from the first call is kept and is also passed to the disk store.
     */
    public static RouteCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RouteCacheManager(context);
                }
            }
        }
        return instance;
    }

    private void sendFinishBroadcast(boolean isSuccess) {
        Intent intent = new Intent();
        intent.setAction("broadcast_action_cache_finish");
        intent.putExtra("isSuccess", isSuccess);
        mContext.getApplicationContext().sendBroadcast(intent);
    }


    //put cache
    public void put(RouteCache cache) {
        CacheStore.CacheEntry entry = new CacheStore.CacheEntry();
        entry.data = cache.getData();
        // A zero or negative expiry leaves expireAt at 0; a positive value is a live time in
        // milliseconds from now.
        if (cache.getExpireTime() > 0) {
            entry.setTimeToLive(cache.getExpireTime());
        }
        String key = cache.key();
        CacheStore store = selectStore(cache.getCacheType());
        // A memory put's return value is ignored and no broadcast is sent for it.
        if (store instanceof MemoryCacheStore) {
            store.put(key, entry);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    final long start = SystemClock.uptimeMillis();
                    boolean isSuccess = store.put(key, entry);
                    final long end = SystemClock.uptimeMillis();
                    // Size is logged in whole kilobytes, so 5000 bytes logs as 4 kb.
                    Log.d("RouteCacheManager", String.format("disCache 缓存数据耗时：%s ms，数据大小 %s kb", (end - start) + "", cache.getData().length / 1024 + ""));

                    sendFinishBroadcast(isSuccess);
                }
            });
        }
    }

    /**
     * Memory removal runs on the caller's thread; disk removal is posted to the background
     * thread after any earlier disk writes.
     */
    public void remove(RouteCache cache) {
        CacheStore store = selectStore(cache.getCacheType());
        if (store instanceof MemoryCacheStore) {
            store.remove(cache.key());
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    store.remove(cache.key());
                }
            });
        }
    }

    private CacheStore selectStore(RouteCache.RouteCacheType cacheType) {
        // Any type other than MEMORY, including null, selects the disk store.
        if (cacheType == RouteCache.RouteCacheType.MEMORY) {
            return MemoryCacheStore.getInstance();
        } else {
            return DiskCacheStore.getInstance(mContext);
        }
    }
}
