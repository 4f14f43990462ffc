/*
 * Contract for the memory and disk caches and the entry they store.
 */
package com.galvonex.framework.router.cache;

interface CacheStore {
    boolean put(String key, CacheEntry item);
    void remove(String keyString);
    class CacheEntry {
        /**
         * 缓存的数据
         */
        public byte[] data;

        /**
         * 缓存过期时间
         */
        private long expireAt = 0;
        /**
         * Stores an absolute epoch-millisecond expiry, computed as now plus timeToLive.
         */
        public void setTimeToLive(long timeToLive) {
            this.expireAt = System.currentTimeMillis() + timeToLive;
        }
    }
}
