package com.galvonex.account.login.request;

import com.dornemex.eas.eclite.support.net.NetParam;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

/**
 * 获取验证码请求
 */

public class SendCodeLoginRequest extends NetRequest {

    public String key;
    public String uuid;
    public String token;
    public String phone;
    public String codeId;
    /**验证码*/
    public String code;

    @Override
    public NetParam[] getFiles() {
        return null;
    }

    @Override
    public JSONObject getBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // uuid is sent only as its MD5 digest under the name uuidKey, never in plain form.
        jsonObject.put("uuidKey", Md5Utils.encryptMD5ToString(uuid));
        // The token is sent as the MD5 of token followed by key. Java string concatenation turns a
        // null part into the text "null", so a missing key still produces a digest.
        jsonObject.put("token", Md5Utils.encryptMD5ToString(token + key));
        jsonObject.put("phone", phone);
        jsonObject.put("codeId", codeId);
        jsonObject.put("code", code);
        return jsonObject;
    }

    @Override
    public void configure() {
        setMode(2);
        // Action id 3 selects the base URL this path is resolved against.
        addNetRequestAction(3, "openaccess/newrest/sendMsgByCodeLogin");
    }

    @Override
    public NetParam[] getHeaders() {
        // Static app key header plus a signature header taken from the environment config.
        return NetParam.of("appkey", "eHVudG9uZw").add("signature", EnvConfig.headerSignature()).build();
    }

    @Override
    public boolean shouldSign() {
        // Returning true asks the sender to sign this request, on top of the signature header
        // below.
        return true;
    }
}
