/*
 * Builds a RecMessageItem from one JSON message object. msgId and fromUserId are required, and the
 * other top-level keys are optional. The param object is kept whole as JSON text and also mined
 * for notification, importance, background and image flags. The image check depends on msgType,
 * which is parsed earlier in the same call.
 */
package com.dornemex.eas.eclite.model.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;

import java.lang.reflect.Type;

public class RecMessageItemDeserializer implements JsonDeserializer<RecMessageItem> {


    @Override
    public RecMessageItem deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) throws JsonParseException {
        RecMessageItem t = new RecMessageItem();
        JsonObject jsObj = json.getAsJsonObject();
        // msgId and fromUserId are read with no presence check, so either key must exist and be
        // non-null. If one is missing, get returns null and the call throws NullPointerException.
        t.msgId = jsObj.get("msgId").getAsString();
        if (JsonHelper.isValueNotNull(jsObj, "clientMsgId")) {
            t.clientMsgId = jsObj.get("clientMsgId").getAsString();
        }
        t.fromUserId = jsObj.get("fromUserId").getAsString();
        if (JsonHelper.isValueNotNull(jsObj, "nickname")) {
            t.nickname = jsObj.get("nickname").getAsString();
        }
        if (JsonHelper.isValueNotNull(jsObj, "sendTime")) {
            t.sendTime = jsObj.get("sendTime").getAsString();
        }
        // content defaults to an empty string, so it is never null after parsing.
        t.content =
                JsonHelper.isValueNotNull(jsObj, "content") ? jsObj.get("content").getAsString() : "";
        if (JsonHelper.isValueNotNull(jsObj, "msgLen")) {
            t.msgLen = jsObj.get("msgLen").getAsInt();
        }
        if (JsonHelper.isValueNotNull(jsObj, "msgType")) {
            t.msgType = jsObj.get("msgType").getAsInt();
        }
        if (JsonHelper.isValueNotNull(jsObj, "status")) {
            t.status = jsObj.get("status").getAsInt();
        }
        if (JsonHelper.isValueNotNull(jsObj, "direction")) {
            t.direction = jsObj.get("direction").getAsInt();
        }
        if (JsonHelper.isValueNotNull(jsObj, "sourceMsgId")) {
            t.sourceMsgId = jsObj.get("sourceMsgId").getAsString();
        }
        if (JsonHelper.isValueNotNull(jsObj, "fromClientId")) {
            t.fromClientId = jsObj.get("fromClientId").getAsString();
        }
        if (jsObj.has("param") && !jsObj.get("param").isJsonNull()) {
            // The raw param text is saved before individual keys are read, which keeps any keys
            // this method does not map.
            t.paramJson = jsObj.get("param").toString();
            JsonObject param = jsObj.getAsJsonObject("param");
            // A JSON null value for any of these keys counts as absent.
            if (JsonHelper.isValueNotNull(param, "notifyDesc")) {
                t.notifyDesc = param.get("notifyDesc").getAsString();
            }
            if (JsonHelper.isValueNotNull(param, "notifyType")) {
                t.notifyType = param.get("notifyType").getAsInt();
            }
            if (JsonHelper.isValueNotNull(param, "important")) {
                t.important = param.get("important").getAsBoolean();
            }
            // bgType falls back to "0" when param exists but lacks the key or holds JSON null.
            // When param itself is absent, bgType is not set here at all.
            t.bgType = JsonHelper.isValueNotNull(param, "bgType") ? param.get("bgType").getAsString() : "0";

            // type 4 is always an image; types 8, 10 and 15 only when "ext" names an image file
            if (param.has("ext")) {
                // msgType was parsed above, so this test sees the payload's type. Because ||
                // short-circuits, ext is never read for type 4, and for types 8, 10 and 15 ext is
                // read as a string and checked by file name.
                if (t.msgType == 4
                        || ((t.msgType == 8 || t.msgType == 10 || t.msgType == 15) && ImageUitls.isImageFileName(param
                        .get("ext").getAsString()))) {
                    t.setIsImg(true);
                }
            }
        }
        return t;
    }

}
