/*
 * Builds a JSON request that sends an SMS code and creates an inactive user for a phone number.
 * The request carries appkey and signature headers. The uuidKey and token are sent as MD5 digests
 * rather than raw, and the registration source is taken from the current channel.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.client.channel.ChannelUtils;
import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

//发送短信并创建未激活用户
public class CreateUnactiveUserReq extends NetRequest {

    public String token;
    public String phone;
    public String uuidKey;
    public String key;
    //短信验证码
    public String codeId;
    public String code;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/sendMsgAndCreateUnactiveUser");
    }

    @Override
    public NameValuePair[] getHeaders() {
        return NameValuePair.of("appkey", "eHVudG9uZw").of("signature", EnvConfig.headerSignature()).toArray();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("uuidKey", Md5Utils.encryptMD5ToString(uuidKey));
        // The token is hashed together with key by plain concatenation, so token "ab" and key "cd"
        // hash the text "abcd". A null part becomes the text "null".
        json.put("token", Md5Utils.encryptMD5ToString(token + key));
        json.put("phone", phone);
        json.put("regSource", ChannelUtils.getChannel());
        json.put("codeId", codeId);
        json.put("code", code);
        return json;
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }


}
