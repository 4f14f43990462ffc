/*
 * Asks the server to combine several messages of one group into a single merged message and
 * returns the id it gets back. setParam must be called before sending, since it supplies both the
 * group and the message ids; without it the body carries an empty mergeMsgIds array and a null
 * groupId.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateMergeMsgRequest extends PureJSONRequest<CreateMergeMsgRequest.MergeMsgResult> {
    private List<String> msgIds;
    private String groupId;

    public CreateMergeMsgRequest(Response.ResponseCallback<MergeMsgResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/msgassist/message/merge/create.json"), callback);
        msgIds = new LinkedList<>();
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        JSONArray mergeMsgIdsJson = new JSONArray(msgIds);
        object.put("mergeMsgIds", mergeMsgIdsJson);
        object.put("groupId", groupId);
        return object.toString();
    }

    /**
     * The whole raw response text is taken as the merge id. An empty or null body yields a result
     * whose mergeId stays null.
     */
    @Override
    protected MergeMsgResult parse(String mergeId) throws ParseException {
        MergeMsgResult result = new MergeMsgResult();
        if (TextUtils.isEmpty(mergeId)) {
            return result;
        }
        result.mergeId = mergeId;
        return result;
    }

    /**
     * Replaces the list built in the constructor; the passed list is used directly when the body
     * is built.
     */
    public void setParam(String groupId, List<String> msgIds) {
        this.groupId = groupId;
        this.msgIds = msgIds;
    }

    public class MergeMsgResult {
       public String mergeId;
    }
}
