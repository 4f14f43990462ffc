/*
 * Caches responses to page requests in two tiers: a soft-referenced in-memory map and one file per
 * key under a cache directory. The key is the MD5 of the user id, the current environment name,
 * open_eid and the request serialized to JSON, so the same request from another user or
 * environment misses. getCache tries memory first, then reads the file under a read lock. putCache
 * fills both tiers and writes the file under a write lock. Both methods take their lock from a map
 * that holds one ReadWriteLock per key.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.RequestJsData;
import org.apache.commons.io.FileUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.common.util.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RequestJsDataCache {

    private static final String CACHE_DIR = HybridAppInfo.cacheDir + "/jsRequestCacheDir";
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile RequestJsDataCache instance = null;
    /**
     * Soft references let the garbage collector drop entries under memory pressure; a cleared
     * entry makes getCache fall back to the file.
     */
    private Map<String, SoftReference<String>> memoryCache;

    /**
     * Entries are never removed, so the map grows by one lock for each distinct key.
     */
    private Map<String, ReadWriteLock> lockMap;

    public RequestJsDataCache() {
        memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<String>>());
        lockMap = Collections.synchronizedMap(new HashMap<String, ReadWriteLock>());
    }

    public static RequestJsDataCache getInstance() {
        if (instance == null) {
            synchronized (RequestJsDataCache.class) {
                if (instance == null) {
                    instance = new RequestJsDataCache();
                }
            }
        }
        return instance;
    }

    public String getCache(RequestJsData data) {
        // Same key formula as putCache; change both together, or stored entries can no longer be
        // found.
        String key = Md5Utils.encryptMD5ToString(Me.get().userId + "_" + HybridEnvManager.getInstance().getCurrentEnv().name()+ "_" +  Me.get().open_eid + "_" +  GsonHolder.getNullSerializingGson().toJson(data));
        String result = null;
        if (memoryCache.containsKey(key)) {
            result = memoryCache.get(key).get();
        }
        if (result != null) return result;

        ReadWriteLock lock;
        // Lookup and insert happen under one lock, so two threads asking for a new key get the
        // same lock object.
        synchronized (lockMap) {
            lock = lockMap.get(key);
            if (lock == null) { // 保证同一个key使用相同的锁
                lock = new ReentrantReadWriteLock(false);
                lockMap.put(key, lock);
            }
        }
        lock.readLock().lock();
        // 从内存中没有获取到就从文件中即存储中获取

        File file = new File(CACHE_DIR, key);

        // A missing or empty file returns null; read errors are printed and also leave the result
        // null.
        if (file.exists() && file.length() > 0) {
            try {
                result = FileUtils.readFileToString(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        lock.readLock().unlock();
        return result;
    }

    public void putCache(RequestJsData data, String response) {
        String key = Md5Utils.encryptMD5ToString(Me.get().userId + "_" + HybridEnvManager.getInstance().getCurrentEnv().name()+ "_" + Me.get().open_eid + "_" +  GsonHolder.getNullSerializingGson().toJson(data));
        memoryCache.put(key, new SoftReference<>(response));

        ReadWriteLock lock;
        synchronized (lockMap) {
            lock = lockMap.get(key);
            if (lock == null) {
                lock = new ReentrantReadWriteLock(false);
                lockMap.put(key, lock);
            }
        }
        lock.writeLock().lock();

        File file = new File(CACHE_DIR, key);
        if (file.exists()) {
            file.delete();
            file = new File(CACHE_DIR, key);
        }
        try {
            // commons-io FileUtils.write creates missing parent directories before writing.
            FileUtils.write(file, response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        lock.writeLock().unlock();
    }

}
