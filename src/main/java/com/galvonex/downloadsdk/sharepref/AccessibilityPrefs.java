/*
 * Static wrapper over one shared SharePrefHelper that stores string values under fixed keys for an
 * accessibility version and location. init must run first; until then writes are dropped and reads
 * return an empty string.
 */
package com.galvonex.downloadsdk.sharepref;

public class AccessibilityPrefs {
    private static SharePrefHelper helper;

    public static void init() {
        if(helper == null){
            helper = new SharePrefHelper();
        }
    }

    /**
     * Writes with commit, so the value is on disk before this returns.
     */
    public static void putString(String key, String value){
        if(helper == null){
            return;
        }
        helper.edit().putString(key, value).commit();
    }

    public static String getString(String key){
        if(helper == null ){
            return "";
        }
        return helper.getString(key, "");
    }

    public static String getAccessibilityVersion(){
        return getString("accessibility_version");
    }

    public static void setAccessibilityVersion(String val){
        putString("accessibility_version", val);
    }

    public static String getAccessibilityLocation(){
        return getString("accessibility_location");
    }

    public static void setAccessibilityLocation(String val){
        putString("accessibility_location", val);
    }
}
