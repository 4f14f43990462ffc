/*
 * Asks the countAllGroupRobot endpoint how many robots a group has and returns that count. The
 * group id is fixed in the constructor and posted as JSON. parse reads the count field from the
 * reply object.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示群内有几个机器人
 */
public class CountAllGroupRobotRequest extends PureJSONRequest<Integer> {
    public CountAllGroupRobotRequest(String groupId, Response.ResponseCallback<Integer> callback) {
        super(UrlUtils.buildApiUrl("/gateway/xt-robot/countAllGroupRobot"), callback);
        this.groupId = groupId;
    }

    private String groupId;


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("groupId", groupId);
        return jsonObject.toString();
    }

    @Override
    protected Integer parse(String originJson) throws ParseException {
        // The result is -1 whenever the count cannot be read: when the payload is not a JSON
        // object, or when count is missing or not numeric. Callers therefore have to treat a
        // negative value as unknown.
        int count = -1;
        try {
            JSONObject jsonData = new JSONObject(originJson);
            count = jsonData.optInt("count", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;

    }
}
