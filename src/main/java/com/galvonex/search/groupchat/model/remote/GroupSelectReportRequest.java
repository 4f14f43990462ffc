/*
 * Posts one selected-group event as a JSON body built from the four public fields, which the
 * caller fills in before sending. The raw response string is logged and returned unchanged as the
 * result.
 */
package com.galvonex.search.groupchat.model.remote;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 上报用户选中群的行为
 * APi 名：api/sapphire/c/search/event/log/selectedGroup
 */
public class GroupSelectReportRequest extends PureJSONRequest<String> {

    public String userId;
    public String criteria;
    public String groupId;
    public int   index;

    public GroupSelectReportRequest(Response.ResponseCallback<String> responseCallback) {
        super(UrlUtils.buildUrl("api/sapphire/c/search/event/log/selectedGroup"), responseCallback);
    }

    @Override
    protected String parse(String response) throws ParseException {
        Logger.d("asos", "GroupSelectReportRequest result: " + response);
        return response;
    }

    @Override
    public String getPureJSON() throws JSONException{
        JSONObject object = new JSONObject();
        object.putOpt("userId", userId);
        object.putOpt("criteria", criteria);
        object.putOpt("groupId", groupId);
        // index is a primitive int, so it is always written, as 0 when unset, while putOpt leaves
        // out null string fields.
        object.putOpt("index", index);
        Logger.d("asos", "GroupSelectReportRequest getPureJSON: " + object.toString());
        return object.toString();
    }
}
