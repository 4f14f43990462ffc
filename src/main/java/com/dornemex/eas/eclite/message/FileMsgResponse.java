/*
 * Decodes a file-message reply by parsing the "param" string inside "data" as its own JSON object
 * and copying its fields into a FileMsgEntity, which is exposed through the public field.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;
import com.galvonex.im.chat.entity.FileMsgEntity;

import org.json.JSONObject;

public class FileMsgResponse extends NetResponse {

    /**
     * Stays null when the reply has no "data" object.
     */
    public FileMsgEntity fileMsgEntity = null;

    @Override
    protected void decodeBody(JSONObject jObj) throws Exception {

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {
            // The param value is a JSON string, not a nested object; if it is missing, optString
            // gives an empty string, which the JSONObject constructor rejects with an exception.
            JSONObject param = new JSONObject(data.optString("param"));
            FileMsgEntity msgEntity = new FileMsgEntity();
            int msgType = param.optInt("msgType");
            // Only types 2 and 8 are copied; any other type leaves a fresh entity with default
            // fields, msgType included.
            if (msgType == 2) {
                msgEntity.msgType = msgType;
                msgEntity.content = param.optString("content");
                msgEntity.effectiveDuration = param.optInt("effectiveDuration");
            } else if (msgType == 8) {
                msgEntity.msgType = msgType;
                msgEntity.content = param.optString("content");
                msgEntity.isEncrypted = param.optBoolean("isEncrypted");
                msgEntity.fileId = param.optString("file_id");
                msgEntity.name = param.optString("name");
                msgEntity.effectiveDuration = param.optInt("effectiveDuration");
                msgEntity.uploadDate = param.optString("uploadDate");
                msgEntity.ext = param.optString("ext");
                msgEntity.size = param.optString("size");
            }
            this.fileMsgEntity = msgEntity;
        }

    }

}
