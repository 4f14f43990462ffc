/*
 * Serializes the runtime instance, including subclass fields, to JSON with a new Gson on each
 * call.
 */
package com.melvenix.android.data;

import com.google.gson.Gson;

public class BaseEntity {

    public String toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

}
