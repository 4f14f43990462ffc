/*
 * Static readers that pull one named field out of an org.json JSONObject. An absent key and an
 * explicit JSON null are treated alike, and both return the type's default: false, 0 or null.
 * Values that are present go to org.json's own getters, so that library's coercion and error rules
 * apply to them.
 */
package com.dornemex.eas.eclite.model.json2;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    public static boolean getBoolean(JSONObject mJsonObject, String name) throws Exception {
        // The has check alone would let a JSON null through, and isNull adds that case, so both {}
        // and {"a":null} give false here.
        if (mJsonObject.has(name) && !mJsonObject.isNull(name)) {
            return mJsonObject.optBoolean(name);
        }
        return false;
    }

    public static double getDouble(JSONObject mJsonObject, String name) throws Exception {
        if (mJsonObject.has(name) && !mJsonObject.isNull(name)) {
            // Unlike getBoolean, the typed getters throw a JSONException when a present value
            // can't be read as that type, e.g. "abc" passed to getDouble.
            return mJsonObject.getDouble(name);
        }
        return 0;
    }

    public static int getInt(JSONObject mJsonObject, String name) throws Exception {
        if (mJsonObject.has(name) && !mJsonObject.isNull(name)) {
            return mJsonObject.getInt(name);
        }
        return 0;
    }

    public static JSONArray getJSONArray(JSONObject mJsonObject, String name) throws Exception {
        if (mJsonObject.has(name) && !mJsonObject.isNull(name)) {
            return mJsonObject.getJSONArray(name);
        }
        return null;
    }

    public static long getLong(JSONObject mJsonObject, String name) throws Exception {
        if (mJsonObject.has(name) && !mJsonObject.isNull(name)) {
            return mJsonObject.getLong(name);
        }
        return 0;
    }

    public static String getString(JSONObject mJsonObject, String name) throws Exception {
        if (mJsonObject.has(name) && !mJsonObject.isNull(name)) {
            return mJsonObject.getString(name);
        }
        return null;
    }

}
