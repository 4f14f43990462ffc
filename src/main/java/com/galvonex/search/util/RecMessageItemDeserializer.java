/*
 * Builds a RecMessageItem field by field from a message JSON object. Optional values are read only
 * when isValueNotNull passes for them, and otherwise the model's defaults stay. The param object
 * is kept as raw JSON text in paramJson and is also unpacked into a few notification and
 * background fields.
 */
package com.galvonex.search.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.lang.reflect.Type;

import static com.galvonex.search.entity.SearchInfoResult.isValueNotNull;

/**
 * 消息返回的数据格式处理
 *
 */
public class RecMessageItemDeserializer implements JsonDeserializer<RecMessageItem> {
    @Override
    public RecMessageItem deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
        RecMessageItem recMessageItem = new RecMessageItem();
        JsonObject jo = json.getAsJsonObject();
        // msgId and fromUserId are read unguarded, so the object must contain them. Gson's get
        // returns null for a missing member, and the getAsString call then throws.
        recMessageItem.msgId = jo.get( "msgId" ).getAsString();
        if ( isValueNotNull( jo, "clientMsgId" ) ) {
            recMessageItem.clientMsgId = jo.get( "clientMsgId" ).getAsString();
        }
        recMessageItem.fromUserId = jo.get( "fromUserId" ).getAsString();
        if ( isValueNotNull( jo, "nickname" ) ) {
            recMessageItem.nickname = jo.get( "nickname" ).getAsString();
        }
        if ( isValueNotNull( jo, "sendTime" ) ) {
            recMessageItem.sendTime = jo.get( "sendTime" ).getAsString();
        }
        // content falls back to an empty string rather than staying unset.
        recMessageItem.content = isValueNotNull( jo, "content" ) ? jo.get( "content" ).getAsString() : "";
        if ( isValueNotNull( jo, "msgLen" ) ) {
            recMessageItem.msgLen = jo.get( "msgLen" ).getAsInt();
        }
        if ( isValueNotNull( jo, "msgType" ) ) {
            recMessageItem.msgType = jo.get( "msgType" ).getAsInt();
        }
        if ( isValueNotNull( jo, "status" ) ) {
            recMessageItem.status = jo.get( "status" ).getAsInt();
        }
        if ( isValueNotNull( jo, "direction" ) ) {
            recMessageItem.direction = jo.get( "direction" ).getAsInt();
        }
        if ( isValueNotNull( jo, "sourceMsgId" ) ) {
            recMessageItem.sourceMsgId = jo.get( "sourceMsgId" ).getAsString();
        }
        if ( isValueNotNull( jo, "fromClientId" ) ) {
            recMessageItem.fromClientId = jo.get( "fromClientId" ).getAsString();
        }
        if ( jo.has( "param" ) && !jo.get( "param" ).isJsonNull() ) {
            // paramJson keeps the whole param object as JSON text, and
            // SearchRouter.openFilePreview later parses it again with org.json.
            recMessageItem.paramJson = jo.get( "param" ).toString();
            // param must be a JSON object when it is present and non-null, because getAsJsonObject
            // fails for any other element type.
            JsonObject param = jo.getAsJsonObject( "param" );
            // param.has is true even for an explicit JSON null, so isValueNotNull is used here as
            // in the checks above.
            if ( isValueNotNull( param, "notifyDesc" ) ) {
                recMessageItem.notifyDesc = param.get( "notifyDesc" ).getAsString();
            }
            if ( isValueNotNull( param, "notifyType" ) ) {
                recMessageItem.notifyType = param.get( "notifyType" ).getAsInt();
            }
            if ( isValueNotNull( param, "important" ) ) {
                recMessageItem.important = param.get( "important" ).getAsBoolean();
            }
            // bgType defaults to the string "0" whenever param exists but has no usable bgType.
            // Without param it keeps whatever the model starts with.
            recMessageItem.bgType = isValueNotNull( param, "bgType" ) ? param.get( "bgType" ).getAsString() : "0";
        }
        return recMessageItem;
    }
}
