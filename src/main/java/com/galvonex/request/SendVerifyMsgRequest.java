/*
 * Sends a verification message to an external contact. The setters fill the user id, phone,
 * message text and message type, and getPureJSON writes all four into the body, with the type as a
 * string. getHeaders adds the fixed appkey and environment signature. The getters return the
 * stored values unchanged, and parse ignores the reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVerifyMsgRequest extends PureJSONRequest<Void> {
    private String userId;
    private String phone;
    private String msg;
    /**
     * Defaults to 0 and is sent as "0" unless setMsgType changes it.
     */
    private int msgType = 0;

    public SendVerifyMsgRequest(Response.ResponseCallback<Void> responseCallback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/sendVerifyMsg"), responseCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Null string fields are removed by org.json, so an unset phone or message is missing from
        // the body rather than sent as null.
        json.put("userId",userId);
        json.put("phone",phone);
        json.put("msg",msg);
        json.put("msgType",String.valueOf(msgType));
        return json.toString();
    }

    public String getUserId() {
        return userId;
    }

    @Override
    protected Void parse(String result) throws ParseException {
        return null;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
