package com.dornemex.eas.eclite.model.json;

import com.google.gson.JsonObject;

/**
 * Checks used by the Gson deserializers before they read a field.
 */
public class JsonHelper {

    /**
     * True when the key is present and not JSON null.
     */
    public static boolean isValueNotNull(JsonObject json, String key) {
        return json != null && json.has(key) && !json.get(key).isJsonNull();
    }
}
