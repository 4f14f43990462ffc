/*
 * Polls user statuses for the current enterprise incrementally. The caller sets lastUpdateTime
 * before sending, getParams sends it together with the open_eid, and the URL comes from initUrl
 * through buildAltUrl rather than from the constructor. parse returns the status list together
 * with lastTime from the reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.status.UserStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class GetUserStatusNewRequest extends Request<GetUserStatusNewRequest.UserStatusResult> {
    // 请求时需要传的上一次更新时间
    private long lastUpdateTime;


    public GetUserStatusNewRequest(Response.Listener<UserStatusResult> listener) {
        super(1, listener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "YOUR_APP_KEY");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }


    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("eid", Me.get().open_eid);
        params.put("lastUpdateTime", lastUpdateTime + "");
        return params;
    }

    @Override
    protected String initUrl() {
        return UrlUtils.buildAltUrl("openapi/third/v1/openstatus/user/statusNew");
    }

    @Override
    protected UserStatusResult parse(String response) throws ParseException {
        // An empty response gives null, not an empty result.
        if (StringUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject retjson = new JSONObject(response);
            UserStatusResult result = new UserStatusResult();
            JSONArray arr = retjson.optJSONArray("status");
            // optLong yields 0 when lastTime is missing or not numeric, so result.lastTime is 0 in
            // that case.
            long lastTime = retjson.optLong("lastTime");
            // When the status key is missing, statuses stays null rather than becoming an empty
            // list. Entries that are not objects are skipped.
            if (arr != null) {
                List<UserStatus> stats = new ArrayList<UserStatus>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.optJSONObject(i);
                    if (json == null) continue;
                    UserStatus status = new UserStatus(json);
                    stats.add(status);
                }
                result.statuses = stats;
            }
            result.lastTime = lastTime;

            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    /**
     * This is an inner non-static class, so it can only be created through a request instance, and
     * it keeps a reference to that request.
     */
    public class UserStatusResult {
        public List<UserStatus> statuses;
        public long lastTime;
    }

}
