/*
 * Asks the server to grab a red packet. setParams stores three values, getParams turns them into
 * request parameters, and parse builds a RedPacket from the JSON reply. setParams must run before
 * the parameters are read; otherwise groupId and redId go out as null and isGrab as "0".
 */
package com.galvonex.request;

import com.melvenix.android.domain.RedPacket;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GrabRedPacketRequest extends Request<RedPacket> {
    private int isGrab;
    private String groupId;
    private String redId;

    public GrabRedPacketRequest(Response.ResponseCallback<RedPacket> callback) {
        super(1,UrlUtils.buildUrl("/openapi/client/v1/redpacket/rest/grab/doGrab.json"), callback);
    }

    public void setParams(int isGrab, String groupId, String redId) {
        this.isGrab = isGrab;
        this.groupId = groupId;
        this.redId = redId;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> params = new HashMap<>();
        // The int is sent as text, so isGrab 1 becomes "1".
        params.put("isGrab",String.valueOf(isGrab));
        params.put("groupId",groupId);
        params.put("redId",redId);
        return params;
    }

    @Override
    protected RedPacket parse(String json) throws ParseException {
        try {
            JSONObject obj = new JSONObject(json);
            return new RedPacket(obj);
        } catch (Exception e){
            // Any failure is wrapped in ParseException, including an exception thrown by the
            // RedPacket constructor.
            throw new ParseException(e);
        }

    }
}
