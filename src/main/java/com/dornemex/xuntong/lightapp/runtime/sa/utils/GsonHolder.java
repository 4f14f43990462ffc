/*
 * Lazily creates two shared Gson instances, one that writes null fields and one with default
 * settings; each is built once under a lock on the class and published through a volatile field.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {
    private static volatile Gson nullSerializingGson;

    private static volatile Gson defaultGson;

    /**
     * 此Gson在序列化对象时会保留null字段
     */
    public static Gson getNullSerializingGson(){
        // The unlocked read skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from both building one.
        if(nullSerializingGson == null){
            synchronized (GsonHolder.class){
                if(nullSerializingGson == null){
                    nullSerializingGson = new GsonBuilder().serializeNulls().create();
                }
            }
        }
        return nullSerializingGson;
    }

    public static Gson getDefaultGson(){
        if(defaultGson == null){
            synchronized (GsonHolder.class){
                if(defaultGson == null){
                    defaultGson = new GsonBuilder().create();
                }
            }
        }
        return defaultGson;
    }
}
