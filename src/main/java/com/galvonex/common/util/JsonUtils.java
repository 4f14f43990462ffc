/*
 * Parses the text into a Gson tree and converts each element of a top-level array into a bean on
 * its own. Every overload ends in the method that takes a Gson; the ones without one pass the
 * shared GSON.
 */
package com.galvonex.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson helpers for JSON arrays of one bean type.
 */
public final class JsonUtils {
    /**
     * Gson instances are thread-safe, so this single instance serves all calls that don't supply
     * their own.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /**
     * The array's elements as beans of clazz; an empty list for blank or non-array text.
     */
    public static <T> List<T> fromJsonList(Gson gson, String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        // Malformed text is not caught here, so the parser's exception reaches the caller.
        JsonElement element = JsonParser.parseString(json);
        // A top-level object or primitive skips this branch, and the caller gets the empty list.
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                list.add(gson.fromJson(item, clazz));
            }
        }
        return list;
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        return fromJsonList(GSON, json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return fromJsonList(GSON, json, clazz);
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        return fromJsonList(GSON, json, clazz);
    }

    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        return fromJsonList(GSON, json, clazz);
    }
}
