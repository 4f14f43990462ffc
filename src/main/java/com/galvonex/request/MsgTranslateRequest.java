package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates a text into the target language; the result is the translation.
 */
public class MsgTranslateRequest extends PureJSONRequest<String> {
    private final String arg;

    public MsgTranslateRequest(String arg, Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/msg/translate.action"), callback);
        this.arg = arg;
    }

    /**
     * The request body: the text, its language (null: detected by the server) and the target.
     */
    public static String genArg(String content, String from, String to) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("from", from);
            json.put("to", to);
        } catch (JSONException e) {
            // keys are fixed and values are strings, so put cannot fail
        }
        return json.toString();
    }

    @Override
    public String getPureJSON() {
        return arg;
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
