/*
 * Verifies an SMS code. The constructor fixes the phone and the code, getPureJSON sends both as
 * the request JSON, and parse builds a ValiCheckCodeResult from the reply object.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the SMS code sent to a phone; the result says whether it matched and gives the checked
 * code to send with the next step.
 */
public class PhoneSMSCheckCodeRequest extends PureJSONRequest<PhoneSMSCheckCodeRequest.ValiCheckCodeResult> {
    private final String phone;
    private final String checkCode;

    public PhoneSMSCheckCodeRequest(String phone, String checkCode, Response.ResponseCallback<ValiCheckCodeResult> callback) {
        super(UrlUtils.buildUrl("openaccess/user/checkSMSCode"), callback);
        this.phone = phone;
        this.checkCode = checkCode;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("checkCode", checkCode);
        return json.toString();
    }

    @Override
    protected ValiCheckCodeResult parse(String data) throws ParseException {
        ValiCheckCodeResult result = new ValiCheckCodeResult();
        try {
            JSONObject json = new JSONObject(data);
            // optBoolean gives false when checkSuccess is missing or cannot be read as a boolean,
            // so an absent flag reads as a failed check.
            result.checkSuccess = json.optBoolean("checkSuccess");
            // When the reply has no checkCode, the code that was sent is stored instead, so the
            // result still carries a code to pass on.
            result.checkCode = json.optString("checkCode", checkCode);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
        return result;
    }

    /**
     * The fields are private and have only getters. parse can still set them because this nested
     * class sits inside the same outer class.
     */
    public static class ValiCheckCodeResult {
        private boolean checkSuccess;
        private String checkCode;

        public boolean isCheckSuccess() {
            return checkSuccess;
        }

        public String getCheckCode() {
            return checkCode;
        }
    }
}
