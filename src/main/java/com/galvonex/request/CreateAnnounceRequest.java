/*
 * Creates a group notice by posting groupId, title and content to the notice/create endpoint.
 * getPureJSON reads the three fields that setParam fills, and any left unset are omitted from the
 * body. The reply is not read, and a successful call hands the callback a new, empty
 * CreateAnnounceResult.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAnnounceRequest extends PureJSONRequest<CreateAnnounceRequest.CreateAnnounceResult> {
    public CreateAnnounceRequest(Response.ResponseCallback<CreateAnnounceResult> callback) {
        super(UrlUtils.buildApiUrl("openapi/client/v1/groupassist/notice/create"), callback);
    }

    /*
    set the data
     */
    public void setParam(String groupId, String title, String content) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
    }

    private String groupId;
    private String title;
    private String content;

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupId", groupId);
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        return jsonObject.toString();
    }

    @Override
    protected CreateAnnounceResult parse(String originJson) throws ParseException {
        // The payload is not inspected; a fresh result object is returned so that success still
        // delivers a non-null value.
        CreateAnnounceResult createAnnounceResult = new CreateAnnounceResult();
        return createAnnounceResult;
    }

    /**
     * This is an inner class, not a static one, so it can only be created through an enclosing
     * request instance, which is how parse creates it.
     */
    public class CreateAnnounceResult {

    }
}
