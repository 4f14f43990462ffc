/*
 * Builds the signed request body that asks the server to send a login verification message,
 * hashing the identifiers with MD5 before they leave the device.
 */
package com.galvonex.account.login.request;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.galvonex.common.util.Md5Utils;

import org.json.JSONObject;

/**
 * 获取验证码请求
 */

public class SendCodeLoginRequest extends SignedApiRequest {

    public String key;
    public String uuid;
    public String token;
    public String phone;
    public String codeId;
    /**验证码*/
    public String code;

    @Override
    public JSONObject getJsonBody() throws Exception {
        // The body's keys differ from the field names: uuid is sent as uuidKey.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uuidKey", Md5Utils.encryptMD5ToString(uuid));
        // The key is appended to the token before hashing, so the server receives one digest of
        // both values rather than either value on its own.
        jsonObject.put("token", Md5Utils.encryptMD5ToString(token + key));
        jsonObject.put("phone", phone);
        jsonObject.put("codeId", codeId);
        jsonObject.put("code", code);
        return jsonObject;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/sendMsgByCodeLogin");
    }
}
