/*
 * Asks for the company's app list with an empty JSON body and uses Gson to turn the reply into an
 * EidAppListResult. The request takes no parameters, so an instance needs nothing but its
 * callback.
 */
package com.galvonex.request;

import com.galvonex.domain.AppItem;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The company's light apps.
 */
public class QueryAppConfigByEid extends PureJSONRequest<QueryAppConfigByEid.EidAppListResult> {

    public QueryAppConfigByEid(Response.ResponseCallback<EidAppListResult> callback) {
        super(UrlUtils.buildUrl("openaccess/groupAppRest/queryListByEid"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // No keys are put, so the body is always "{}".
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected EidAppListResult parse(String data) throws ParseException {
        // Gson's runtime failures, such as malformed JSON, are wrapped so they reach the caller as
        // a ParseException. An empty reply gives null rather than an exception.
        try {
            return new Gson().fromJson(data, EidAppListResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    public static class EidAppListResult {
        /**
         * Gson fills this from the reply's "appList" key by field name, and it stays null when
         * that key is absent.
         */
        public List<AppItem> appList;
    }
}
