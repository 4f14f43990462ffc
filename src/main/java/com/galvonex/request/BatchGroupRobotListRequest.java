/*
 * Asks for the robots of several groups in one call. The group ids go as a JSON array in the body,
 * and the response object is read by Gson into a map from group id to that group's robot list.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.robot.request.bean.RobotCtoModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The robots of several groups at once, by group id.
 */
public class BatchGroupRobotListRequest extends PureJSONRequest<Map<String, List<RobotCtoModel>>> {
    /**
     * Kept by reference and read only when the body is built, so changes to the list before
     * sending are included.
     */
    private final List<String> groupIds;

    public BatchGroupRobotListRequest(List<String> groupIds, Response.ResponseCallback<Map<String, List<RobotCtoModel>>> callback) {
        super(UrlUtils.buildUrl("gateway/xt-robot/batchGroupRobotList"), callback);
        this.groupIds = groupIds;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // An empty list sends an empty array.
        json.put("groupIds", new JSONArray(groupIds));
        return json.toString();
    }

    @Override
    protected Map<String, List<RobotCtoModel>> parse(String data) throws ParseException {
        try {
            // The TypeToken keeps the generic map type, which Gson needs to build RobotCtoModel
            // lists instead of untyped maps.
            return new Gson().fromJson(data, new TypeToken<Map<String, List<RobotCtoModel>>>() {
            }.getType());
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
