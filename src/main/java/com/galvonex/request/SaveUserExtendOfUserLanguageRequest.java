/*
 * Saves the user's chosen language on the server. Both the language from LanguageSettings and the
 * user id from Me are read at send time, so nothing has to be set after construction. The values
 * are exposed both as params and as a JSON body, and signed headers are added.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.language.LanguageSettings;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveUserExtendOfUserLanguageRequest extends PureJSONRequest<String> {

    public SaveUserExtendOfUserLanguageRequest(Response.ResponseCallback<String> responseCallback) {
        super(UrlUtils.buildUrl("openaccess/newrest/saveUserExtendOfUserLanguage"), responseCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // Unlike the JSON body, this map includes the values even when they are empty.
        Map<String, String> params = new HashMap<>();
        params.put("language", LanguageSettings.getLanguage());
        params.put("userId", Me.get().getUserId());
        return params;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        String language = LanguageSettings.getLanguage() ;
        // An empty or null language or user id is left out of the body; with neither available the
        // body is "{}".
        if (!TextUtils.isEmpty(language)) {
            json.put("language", LanguageSettings.getLanguage());
        }
        String userId = Me.get().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            json.put("userId", Me.get().getUserId());
        }
        return json.toString();
    }

    @Override
    protected String parse(String result) throws ParseException {
        // Although the type is String, the reply is never read, and the callback always receives
        // null.
        return null;
    }
}
