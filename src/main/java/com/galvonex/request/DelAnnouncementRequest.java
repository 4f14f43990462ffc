/*
 * Deletes a group notice by id. setParam must supply the notice id before sending. The reply body
 * is not read; success is signalled by an empty DelAnnouncementResult.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DelAnnouncementRequest extends PureJSONRequest<DelAnnouncementRequest.DelAnnouncementResult> {
    private String noticeId;

    public DelAnnouncementRequest(Response.ResponseCallback<DelAnnouncementResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/notice/delete"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("noticeId", noticeId);

        return object.toString();
    }

    /**
     * The reply content is ignored, so any body that reaches parse yields the same empty result.
     */
    @Override
    protected DelAnnouncementResult parse(String netWorkResultRootS) throws ParseException {
        return new DelAnnouncementResult();
    }

    public void setParam(String noticeId) {
        this.noticeId = noticeId;
    }

    /**
     * Holds no fields; callers get nothing back from this call beyond its arrival.
     */
    public class DelAnnouncementResult {
    }
}
