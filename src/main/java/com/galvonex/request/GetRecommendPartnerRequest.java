/*
 * Fetches one page of recommended partners. The six setters fill fields that getPureJSON copies
 * into the request JSON when it runs, and parse maps the reply onto RecommendPartnerResult with
 * Gson.
 */
package com.galvonex.request;

import com.galvonex.model.RecommendPartnerResult;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of recommended external partners for a user.
 */
public class GetRecommendPartnerRequest extends PureJSONRequest<RecommendPartnerResult> {
    /**
     * pageNo and type are ints, so they default to 0 and are always sent. The string fields are
     * left out of the JSON while they are null.
     */
    private int pageNo;
    private String userId;
    private String extId;
    private String invitedExtId;
    private String phone;
    private int type;

    public GetRecommendPartnerRequest(Response.ResponseCallback<RecommendPartnerResult> callback) {
        super(UrlUtils.buildUrl("inforecommend/info/recommendPartners"), callback);
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setInvitedExtId(String invitedExtId) {
        this.invitedExtId = invitedExtId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Example: with only setPageNo(2) and setUserId("u1") called, the body holds pageNo 2,
        // userId u1 and type 0. It has no extId, invitedExtId or phone keys.
        json.put("pageNo", pageNo);
        json.put("userId", userId);
        json.put("extId", extId);
        json.put("invitedExtId", invitedExtId);
        json.put("phone", phone);
        json.put("type", type);
        return json.toString();
    }

    @Override
    protected RecommendPartnerResult parse(String data) throws ParseException {
        try {
            // Malformed reply JSON makes Gson throw a RuntimeException, which is rethrown as
            // ParseException. Empty text gives null.
            return new Gson().fromJson(data, RecommendPartnerResult.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
