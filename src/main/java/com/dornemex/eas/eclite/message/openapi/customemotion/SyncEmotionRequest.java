/*
 * Asks for custom emoji changes by sending a last-modified time as the only field of a JSON body.
 * Lombok supplies the getter, setter and equals/hashCode, while toString is written by hand.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * 同步表情
 */
@Getter
@Setter
@EqualsAndHashCode
public class SyncEmotionRequest extends NetRequest {

    private String lastModifiedTime;

    @Override
    public NameValuePair[] getParams() {
        return new NameValuePair[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // If lastModifiedTime is null the key is left out, because JSONObject.put removes a key
        // given null.
        json.put("lastModifiedTime", lastModifiedTime);
        return json;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/message/customemoji/get.json");
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    @Override
    public String toString() {
        return "SyncEmotionReq(mLastModifiedTime=" + getLastModifiedTime() + ")";
    }
}
