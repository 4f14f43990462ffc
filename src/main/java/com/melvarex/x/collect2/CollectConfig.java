/*
 * Holds the settings for one collection run: an id, a ReadyPolicy, and two maps of caller-supplied
 * objects. Collecters are stored and fetched by key alone, while configurations are keyed by an
 * sdkId and a key joined into one string. Every map access catches and logs exceptions, so a
 * failed put is dropped and a failed get returns null.
 */
package com.melvarex.x.collect2;

import com.melvarex.x.collect2.cache.MapFactory;
import com.melvarex.x.log.SWLog;

import java.util.Map;
import java.util.UUID;

public final class CollectConfig {
    public String id;
    /**
     * Defaults to NEED_ALL_READY, but every constructor assigns it again, and setReadyPolicy may
     * replace it with any value, null included.
     */
    public ReadyPolicy readyPolicy = ReadyPolicy.NEED_ALL_READY;
    private Map<String, Object> collecterBuilders = null;
    private Map<String, Object> configurations = null;

    public enum ReadyPolicy {
        AT_LEAST_ONE_READY,///< 只要至少有一个收集器ready的时候就可以开始收集了，其他的收集器的结果就不要了
        NEED_ALL_READY///< 需要所有收集器都ready的时候才能开始收集
    }

    public CollectConfig() {
        // With no id given, a random UUID string is used, so each config built this way gets its
        // own id.
        this(UUID.randomUUID().toString());
    }

    public CollectConfig(ReadyPolicy readyPolicy) {
        this(UUID.randomUUID().toString(), readyPolicy);
    }

    public CollectConfig(String id) {
        this(id, ReadyPolicy.NEED_ALL_READY);
    }

    public CollectConfig(String id, ReadyPolicy readyPolicy) {
        this.id = id;
        this.readyPolicy = readyPolicy;
        this.collecterBuilders = MapFactory.createConcurrentMap(String.class, Object.class);
        this.configurations = MapFactory.createConcurrentMap(String.class, Object.class);
    }

    public ReadyPolicy getReadyPolicy() {
        return readyPolicy;
    }

    public CollectConfig setReadyPolicy(ReadyPolicy readyPolicy) {
        this.readyPolicy = readyPolicy;
        return this;
    }

    @SuppressWarnings("unchecked")
	public <T> T getCollecter(String key) {
        try {
            Object object = collecterBuilders.get(key);
            if (object != null) {
                return (T) object;
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "getCollecterBuilder fail");
        }
        return null;
    }

    @SuppressWarnings("unchecked")
	public <T> T getConfiguration(String sdkId, String key) {
        try {
            // The lookup key is sdkId followed directly by key; for example, sdkId "s1" with key
            // "rate" reads entry "s1rate", the same string putConfiguration builds.
            Object object = configurations.get(sdkId + key);
            if (object != null) {
                return (T) object;
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "getConfiguration fail");
        }
        return null;
    }

    public void putCollecter(String key, Object collecter) {
        try {
            collecterBuilders.put(key, collecter);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "putCollecterBuilder fail");
        }
    }

    public void putConfiguration(String sdkId, String key, Object value) {
        try {
            configurations.put(sdkId + key, value);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "putConfiguration fail");
        }
    }
}
