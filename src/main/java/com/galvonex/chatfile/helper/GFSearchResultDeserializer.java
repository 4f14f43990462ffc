/*
 * Gson deserializer for a page of group-file search results. It reads the total count and the
 * hasMore flag, then deserializes each entry of list as GFSearchInfo through the Gson context,
 * skipping nulls. isValueNotNull is the guard checked before every read.
 */
package com.galvonex.chatfile.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.galvonex.chatfile.data.response.GFSearchInfo;
import com.galvonex.chatfile.data.response.GFSearchResult;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Description :群文件的 json 解析器
 */
public class GFSearchResultDeserializer implements JsonDeserializer<Object> {

    /**
     * True only when the key and the object are non-null, the object is not JSON null, it holds
     * the key, and that key's value is not JSON null.
     */
    public static boolean isValueNotNull(JsonObject jsonObject, String key) {
        return key != null && jsonObject != null && !jsonObject.isJsonNull() && jsonObject.has(key) && !jsonObject.get(key).isJsonNull();
    }

    public GFSearchResult deserializeResult(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GFSearchResult searchResult = new GFSearchResult();
        JsonElement root = json.getAsJsonObject();
        if (root.isJsonNull()) {
            return searchResult;
        }
        JsonObject group_file_list = root.getAsJsonObject();

        if (isValueNotNull(group_file_list, "count")) {
            searchResult.count = group_file_list.get("count").getAsInt();
        }
        if (isValueNotNull(group_file_list, "hasMore")) {
            searchResult.hasMore = group_file_list.get("hasMore").getAsBoolean();
        }

        // Always set before parsing, so callers get an empty list rather than null when list is
        // absent.
        searchResult.infoList = new ArrayList<>();
        if (isValueNotNull(group_file_list, "list") && !group_file_list.get("list").isJsonNull()) {

            JsonArray infoArr = group_file_list.get("list").getAsJsonArray();
            if (!infoArr.isJsonNull()) {
                for (int i = 0; i < infoArr.size(); i++) {
                    // Which adapter handles each element depends on what the Gson instance has
                    // registered for GFSearchInfo. Null results are dropped, so infoList may be
                    // shorter than the array.
                    GFSearchInfo info = context.deserialize(infoArr.get(i), GFSearchInfo.class);
                    if (info != null) {
                        searchResult.infoList.add(info);
                    }
                }
            }
        }
        return searchResult;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeResult(json, typeOfT, context);
    }

}
