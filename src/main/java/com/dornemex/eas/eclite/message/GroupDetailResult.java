/*
 * Decodes a group-detail response with Gson instead of org.json: decode checks the exception
 * state, logs the raw body, then lets a registered deserializer build a temporary result whose
 * success, error, errorCode and group are copied onto this object. Group and RecMessageItem values
 * inside the data use their own registered deserializers.
 */
package com.dornemex.eas.eclite.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.json.GroupDeserializer;
import com.dornemex.eas.eclite.model.json.RecMessageItemDeserializer;
import com.dornemex.eas.eclite.support.net.MessageException;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.galvonex.log.Logger;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GroupDetailResult extends NetResponse {
    private Group group;

    /**
     * Inner deserializer that reads the envelope fields and hands the data object to the context,
     * which routes it to the registered GroupDeserializer.
     */
    public class GroupDetailDeserializer implements JsonDeserializer {
        public GroupDetailResult deserializeResult(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            GroupDetailResult result = new GroupDetailResult();
            JsonObject jsonObject = json.getAsJsonObject();
            result.success = jsonObject.get("success").getAsBoolean();
            if (jsonObject.has("error") && !jsonObject.get("error").isJsonNull()) {
                result.error = jsonObject.get("error").getAsString();
            }
            result.errorCode = jsonObject.get("errorCode").getAsInt();
            // A failed response with no error text gets a generic message from resources, so
            // callers always see some error when success is false.
            if (!result.success && result.error == null) {
                result.error = ResourceUtils.getString2(R.string.ext_265);
            }
            JsonElement jsonElement = jsonObject.get("data");
            // A missing or JSON null data leaves group null.
            if (jsonElement != null && !jsonElement.isJsonNull()) {
                result.group = (Group) context.deserialize(jsonElement.getAsJsonObject(), Group.class);
            }
            return result;
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeResult(json, typeOfT, context);
        }
    }

    /**
     * Empty; the overridden decode below does all the parsing without calling it.
     */
    @Override
    protected void decodeBody(JSONObject retJO) throws Exception {
    }

    public Group getGroup() {
        return this.group;
    }

    @Override
    public void decode(byte[] body) throws Exception {
        // An exception state set before decoding is turned into a MessageException whose text
        // embeds the current error, and the body is then not parsed.
        if (isException()) {
            throw new MessageException(String.format(ResourceUtils.getString2(R.string.message_error_im), new Object[]{this.error}));
        }
        // The body bytes are decoded as UTF-8 and logged in full under the HttpRemoter tag along
        // with the class name.
        String jsonStr = new String(body, "UTF-8");
        Logger.i("HttpRemoter", "\u8fd4\u56de\u6d88\u606f(" + getClass().getSimpleName() + "):" + jsonStr);
        Gson gson = new GsonBuilder().registerTypeAdapter(GroupDetailResult.class, new GroupDetailDeserializer()).registerTypeAdapter(Group.class, new GroupDeserializer()).registerTypeAdapter(RecMessageItem.class, new RecMessageItemDeserializer()).create();
        GroupDetailResult result = gson.fromJson(jsonStr, GroupDetailResult.class);
        this.error = result.error;
        this.errorCode = result.errorCode;
        this.success = result.success;
        this.group = result.group;
    }
}
