package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes how long an invitation QR code stays valid (type) for the code given; progress is the
 * caller's own step and is not sent.
 */
public class UpdateQRCodeRequest extends PureJSONRequest<String> {

    private final String type;
    private final String qrcode;

    public UpdateQRCodeRequest(String type, String qrcode, int progress, Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("invite/c/qrcode/update"), callback);
        this.type = type;
        this.qrcode = qrcode;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("qrcode", qrcode);
        return json.toString();
    }

    @Override
    protected String parse(String json) throws ParseException {
        return json;
    }
}
