/*
 * Describes one item to cache, as read by RouteCacheManager: its key, bytes, expiry in
 * milliseconds and whether it goes to memory or disk.
 */
package com.galvonex.framework.router.cache;

public class RouteCache {
    private String key;
    /**
     * 缓存的字节
     */
    private byte[] data;
    /**
     * 缓存的数据过期时间，单位为毫秒
     */
    private long expireTime;
    /**
     * 缓存的类型：内存 OR 磁盘
     */
    private RouteCacheType cacheType;

    public byte[] getData() {
        return data;
    }

    public RouteCacheType getCacheType() {
        return cacheType;
    }

    public long getExpireTime() {
        return expireTime;
    }
    public String key(){return key;}

    public enum RouteCacheType {
        MEMORY, DISK
    }
}
