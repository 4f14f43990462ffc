/*
 * Static home for the SDK's shared thread pools, plus small serialization, list-search and JSON
 * helpers. Each pool is created lazily on first request through double-checked locking on a
 * volatile field and its own lock object, and the same instance is reused after that. getExecutor,
 * getBackgroundExecutor and getSendExecutor all return the one general pool of 10 threads, so work
 * submitted through any of them competes for the same threads. The clean-data and full group-list
 * pools run at most one thread that ends when idle. The group-robot and image-preprocess pools
 * keep a single thread alive.
 */
package com.galvonex.imsdk.util;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONObject;

public class IMExecutors {

    /**
     * The field is volatile so a thread that sees it non-null also sees a fully built pool, which
     * the unlocked first check below relies on.
     */
    private static volatile ExecutorService generalPool;
    private static final Object generalLock = new Object();
    public static ExecutorService getGeneralExecutor(){
        // The second null check inside the lock stops two threads that both passed the first check
        // from creating two pools.
        if(generalPool == null){
            synchronized (generalLock){
                if(generalPool == null){
                    generalPool = Executors.newFixedThreadPool(10,
                            new BasicThreadFactory.Builder().namingPattern("GeneralThreadPoolOfIMSdkUtils-%d").build());
                }
            }
        }
        return generalPool;
    }

    /**
     * These three accessors are aliases, so a task that blocks one of the general pool's 10
     * threads blocks it for all three callers.
     */
    public static ExecutorService getExecutor() {
        return getGeneralExecutor();
    }

    public static ExecutorService getBackgroundExecutor() {
        return getGeneralExecutor();
    }

    public static ExecutorService getSendExecutor() {
        return getGeneralExecutor();
    }

    /**
     * The database pool is separate from the general pool, so database work does not wait behind
     * general tasks, and the reverse.
     */
    private static volatile ExecutorService dbPool;
    private static final Object dbLock = new Object();
    public static ExecutorService getDbExecutor(){
        if(dbPool == null){
            synchronized (dbLock){
                if(dbPool == null){
                    dbPool = Executors.newFixedThreadPool(10,
                            new BasicThreadFactory.Builder().namingPattern("DbThreadPoolOfIMSdkUtils-%d").build());
                }
            }
        }
        return dbPool;
    }
    
    private static volatile ExecutorService cleanDataPool;
    private static final Object cleanDataLock = new Object();

    public static ExecutorService getCleanDataExecutor() {
        if (cleanDataPool == null) {
            synchronized (cleanDataLock) {
                if (cleanDataPool == null) {
                    // The queue executor runs clean-data tasks one at a time in submission order.
                    cleanDataPool = createQueueExecutor(new BasicThreadFactory.Builder()
                            .namingPattern("CleanDataSingleThreadPoolOfIMSdkUtils-%d").build());
                }
            }
        }
        return cleanDataPool;
    }

    private static volatile ExecutorService groupRobotPool;
    private static final Object groupRobotLock = new Object();

    public static ExecutorService getGroupRobotExecutor() {
        if (groupRobotPool == null) {
            synchronized (groupRobotLock) {
                if (groupRobotPool == null) {
                    // A single-thread executor keeps its one thread alive for the life of the
                    // process and runs tasks strictly in order.
                    groupRobotPool = Executors.newSingleThreadExecutor(
                            new BasicThreadFactory.Builder().namingPattern("GroupRobotDataFlowThread(IMSdkUtils)-%d").build());
                }
            }
        }
        return groupRobotPool;
    }

    private static volatile ExecutorService imagePreprocessPool;
    private static final Object imagePreprocessLock = new Object();

    public static ExecutorService getImagePreprocessExecutor() {
        if (imagePreprocessPool == null) {
            synchronized (imagePreprocessLock) {
                if (imagePreprocessPool == null) {
                    imagePreprocessPool = Executors.newSingleThreadExecutor(
                            new BasicThreadFactory.Builder().namingPattern("ImageUploadPreProcessThread(IMSdkUtils)-%d").build());
                }
            }
        }
        return imagePreprocessPool;
    }

    private static volatile ExecutorService fullExtGroupPool;
    private static final Object fullExtGroupLock = new Object();

    public static ExecutorService getFullExtGroupExecutor() {
        if (fullExtGroupPool == null) {
            synchronized (fullExtGroupLock) {
                if (fullExtGroupPool == null) {
                    fullExtGroupPool = createQueueExecutor(new BasicThreadFactory.Builder()
                            .namingPattern("FullExtGroupListDataHandleExec(IMSdkUtils)-%d").build());
                }
            }
        }
        return fullExtGroupPool;
    }

    private static volatile ExecutorService fullInnerGroupPool;
    private static final Object fullInnerGroupLock = new Object();

    public static ExecutorService getFullInnerGroupExecutor() {
        if (fullInnerGroupPool == null) {
            synchronized (fullInnerGroupLock) {
                if (fullInnerGroupPool == null) {
                    fullInnerGroupPool = createQueueExecutor(new BasicThreadFactory.Builder()
                            .namingPattern("FullInnerGroupListDataHandleExec(IMSdkUtils)-%d").build());
                }
            }
        }
        return fullInnerGroupPool;
    }

    private static volatile ExecutorService prefetchMsgPool;
    private static final Object prefetchMsgLock = new Object();

    public static ExecutorService getPrefetchMsgExecutor() {
        if (prefetchMsgPool == null) {
            synchronized (prefetchMsgLock) {
                if (prefetchMsgPool == null) {
                    // Prefetching uses only 2 threads, so at most two prefetch tasks run at once
                    // and the rest wait in the queue.
                    prefetchMsgPool = Executors.newFixedThreadPool(2,
                            new BasicThreadFactory.Builder().namingPattern("PrefetchMsgThreadPoolOfIMSdkUtils-%d").build());
                }
            }
        }
        return prefetchMsgPool;
    }

    /**
     * Builds a pool with 0 core threads, at most 1 thread and an unbounded queue.
     * ThreadPoolExecutor starts a worker when none exists, and the unbounded queue never forces a
     * second one. Tasks therefore run one at a time in FIFO order, and the thread exits after 2
     * minutes idle, to be recreated on the next submit.
     */
    private static ExecutorService createQueueExecutor(ThreadFactory threadFactory) {
        return new ThreadPoolExecutor(0, 1, 2L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }


    /**
     * Returns null instead of throwing when serialization fails, so callers must check for null.
     */
    public static byte[] serialize(Serializable object) {
        try {
            return SerializationUtils.serialize(object);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on any failure, such as bad bytes or a missing class, after printing the stack
     * trace. A null result can also come from bytes that encode null.
     */
    public static Serializable deserialize(byte[] bytes) {
        try {
            return SerializationUtils.deserialize(bytes);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    public interface Matcher2<T> {
        boolean matches(T object);
    }

    /**
     * Scans from the end so that the last matching element wins. For [a1, b, a2] with a matcher
     * for "a", it returns a2. It returns null when nothing matches, which cannot be told apart
     * from a matching null element.
     */
    public static <T> T findLast(List<T> list, Matcher2<T> matcher) {
        for (int i = list.size() - 1; i >= 0; i--) {
            T object = list.get(i);
            if (matcher.matches(object)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Treats a missing key and an explicit JSON null the same, returning 0. For example,
     * {"n":null} gives 0 for "n", while a non-numeric value still makes getInt throw.
     */
    public static int getInt(JSONObject object, String key) throws Exception{
        if(object.has(key) && !object.isNull(key)){
            return object.getInt(key);
        }
        return 0;
    }

    /**
     * Returns null for both a missing key and a JSON null, so the caller cannot tell the two
     * apart.
     */
    public static String getString(JSONObject object, String key) throws Exception{
        if(object.has(key) && !object.isNull(key)){
            return object.getString(key);
        }
        return null;
    }
    // 值是否不为Null, 即是否存在该Key, 且不为Null
    public static boolean isValueNotNull(JsonObject object, String key) {
        return key != null && object != null && !object.isJsonNull() && object.has(key) && !object.get(key).isJsonNull();
    }
}
