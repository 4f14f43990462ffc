/*
 * Parses a robot lookup reply into a list of RobotCtoModel with the shared Gson instance.
 * Malformed JSON is turned into the network layer's ParseException.
 */
package com.galvonex.robot.request;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.robot.request.bean.RobotCtoInfo;
import com.galvonex.robot.request.bean.RobotCtoModel;

import java.util.List;

class RobotListRequest extends ObjectJsonRequest<List<RobotCtoModel>> {

    public RobotListRequest(String url, Response.ResponseCallback<List<RobotCtoModel>> listener, RobotCtoInfo info) {
        super(url, listener, info, null);
    }

    @Override
    protected List<RobotCtoModel> parse(String json) throws ParseException {
        List<RobotCtoModel> result = null;
        try {
            // The anonymous TypeToken subclass keeps List<RobotCtoModel> available at runtime, so
            // Gson builds RobotCtoModel entries instead of generic maps. A JSON null body yields a
            // null result.
            result = GsonHolder.getDefaultGson()
                    .fromJson(json, new TypeToken<List<RobotCtoModel>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Rethrown as the ParseException that parse declares, so a syntax error fails the
            // request instead of returning a null list.
            throw new ParseException(e);
        }
        return result;
    }
}
