/*
 * Requests a ticketed launch URL for a light app. The caller sets mid, appid and urlParam before
 * sending, getParams posts them, and parse builds a LightAppUrlResult that holds the URL and two
 * title colors from the reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LightAppURLReq extends Request<LightAppURLReq.LightAppUrlResult> {
    private String mid, appid, urlParam;


    public LightAppURLReq(Response.Listener<LightAppUrlResult> listener) {
        super(1, UrlUtils.buildUrl("/openapi/v1/ticket/acquire.json"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        // The values are read when the params are built, and a setter that was never called leaves
        // a null value in the map.
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        params.put("appid", appid);
        params.put("urlParam", urlParam);
        return params;
    }

    @Override
    protected LightAppUrlResult parse(String response) throws ParseException {
        LightAppUrlResult res = new LightAppUrlResult();
        try {
            // Invalid JSON is reported as a ParseException instead of an empty result.
            JSONObject objResult = new JSONObject(response);
            res.parseJson(objResult);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ParseException(e);
        }
        return res;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }


    /**
     * This is a static nested class, so it can be created and passed around without a request
     * instance.
     */
    public static class LightAppUrlResult {
        private String url, titlePbColor, titleBgColor;

        /**
         * optString returns an empty string for a missing key, so after a parse the getters return
         * "" rather than null. Before parseJson runs, they return null.
         */
        public void parseJson(JSONObject objResult) {
            url = objResult.optString("url");
            titleBgColor = objResult.optString("titleBgColor");
            titlePbColor = objResult.optString("titlePbColor");
        }

        public String getUrl() {
            return url;
        }

        public String getTitlePbColor() {
            return titlePbColor;
        }

        public String getTitleBgColor() {
            return titleBgColor;
        }
    }
}
