/*
 * Connects Gson to YunMessage.parse by printing the Gson tree back to text and reparsing it with
 * org.json.
 */
package com.galvonex.imsdk.request.adapter;

import com.galvonex.imsdk.entity.YunMessage;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Reads one message object the way YunMessage.parse reads it.
 */
public class YunMessageAdapter implements JsonDeserializer<YunMessage> {

    @Override
    public YunMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A null or non-object element yields null instead of an error.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        try {
            return YunMessage.parse(new JSONObject(json.toString()));
        } catch (Exception e) {
            // Any parse failure is rethrown as JsonParseException, the exception this deserializer
            // declares to Gson.
            throw new JsonParseException(e);
        }
    }
}
