/*
 * Gson deserializer that turns one search hit into a GFSearchInfo, reading its group, message and
 * highlight fields through the Gson context. For messages of type 8 or 15 it also attaches the
 * sender's person detail from SearchManager.
 */
package com.galvonex.chatfile.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.chatfile.data.response.GFSearchInfo;
import com.galvonex.chatfile.data.response.GFSearchResult;
import com.galvonex.search.base.SearchManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GFSearchInfoDeserializer implements JsonDeserializer {

    public GFSearchInfo deserializeInfo(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GFSearchInfo uploadResult = new GFSearchInfo();
        // Gson throws IllegalStateException if the element is not a JSON object. Each field is
        // read only when GFSearchResult.isValueNotNull accepts its key; otherwise it keeps its
        // default.
        JsonObject jsonObject = json.getAsJsonObject();
        if (GFSearchResult.isValueNotNull(jsonObject, "group")) {
            uploadResult.group = context.deserialize(jsonObject.get("group"), Group.class);
        }
        if (GFSearchResult.isValueNotNull(jsonObject, "message")) {
            uploadResult.message = context.deserialize(jsonObject.get("message"), RecMessageItem.class);
            // The lookup uses the message's fromUserId, and a null person leaves the field unset.
            if (uploadResult.message != null && (uploadResult.message.msgType == 8 || uploadResult.message.msgType == 15)) {
                PersonDetail person = SearchManager.getService().getPersonDetail(uploadResult.message.fromUserId);
                if (person != null) {
                    uploadResult.person = person;
                }
            }
        }
        if (GFSearchResult.isValueNotNull(jsonObject, "highlight")) {
            // Each highlight element is read as a string and kept in array order.
            uploadResult.highlight = new ArrayList<>();
            JsonArray highlightArr = jsonObject.get("highlight").getAsJsonArray();
            for (int i = 0; i < highlightArr.size(); i++) {
                uploadResult.highlight.add(highlightArr.get(i).getAsString());
            }
        }
        return uploadResult;
    }


    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeInfo(json, typeOfT, context);
    }
}
