/*
 * Posts a feedback form to the attendance-feedback-form endpoint and returns the reply as a
 * JSONObject. setParams fills the type, text, sign ID and photo ID in one call. getParams copies
 * them into the form when the request is sent.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DAttendFeedbackRequest extends Request<JSONObject> {

    private String feedbackType;
    private String feedbackContent;
    private String signId;
    private String photoId;

    public void setParams(String feedbackType,String feedbackContent,String signId,String photoId){
        this.feedbackType = feedbackType;
        this.feedbackContent = feedbackContent;
        this.signId = signId;
        this.photoId = photoId;
    }

    public DAttendFeedbackRequest(Response.ResponseCallback<JSONObject> callback) {
        // The enterprise ID is read here, at construction, not at send time.
        super(1, UrlUtils.buildUrl("snsapi/" + AppConfig2.getEid() + "/attendance/attendance-feedback-form.json"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws ParseException {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // Type, content and signId are put even when they are null.
        postParam.put("feedbackType",feedbackType);
        postParam.put("feedbackContent",feedbackContent);
        postParam.put("signId",signId);
        // photoId is optional: null leaves the key out entirely, unlike the three fields above.
        if(photoId!=null)
            postParam.put("photoId",photoId);
        return postParam;
    }

}
