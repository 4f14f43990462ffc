/*
 * Sends a quality report as a JSON body to the upload endpoint: an error code, an app id, an open
 * id and a URL. Lombok generates the setters and equals/hashCode over these four fields.
 */
package com.dornemex.eas.eclite.message.openapi;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode
public class QualityUploadRequest extends NetRequest {

    private String errorCode;
    private String appid;
    private String openid;
    private String url;

    @Override
    public NameValuePair[] getParams() {
        return new NameValuePair[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // The key is lowercase "errorcode" while the field is camel-cased. JSONObject.put drops a
        // key whose value is null, so unset fields are not sent.
        jsonObject.put("errorcode", errorCode);
        jsonObject.put("appid", appid);
        jsonObject.put("openid", openid);
        jsonObject.put("url", url);

        return jsonObject;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/v1/quality/upload.json");
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }
}
