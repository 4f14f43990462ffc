/*
 * Requests the list of robot templates for a business type fixed at construction. It sends that
 * type as JSON and decodes the reply with the shared Gson instance into a list of RobotTemplate.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.robot.request.bean.RobotTemplate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotTemplateListRequest extends PureJSONRequest<List<RobotTemplate>> {

    private int bizType;

    public RobotTemplateListRequest(int bizType,Response.ResponseCallback<List<RobotTemplate>> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/getRobotTemplateList"), callback);
        this.bizType = bizType;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // A negative bizType means no filter: -1 sends the empty object "{}", while 0 sends
        // {"bizType":0}.
        if(bizType >= 0) {
            JSONObject json = new JSONObject();
            json.put("bizType",bizType);
            return json.toString();
        }
        return "{}";
    }

    @Override
    protected List<RobotTemplate> parse(String result) throws ParseException {
        Gson gson = GsonHolder.getDefaultGson();
        List<RobotTemplate> robots;
        try {
            // The anonymous TypeToken keeps the generic element type, so Gson builds RobotTemplate
            // items rather than maps; any Gson failure is logged and rethrown as ParseException.
            robots = gson.fromJson(result,new TypeToken<List<RobotTemplate>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParseException(e);
        }

        return robots;
    }

}
