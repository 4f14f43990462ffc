/*
 * Posts to the given URL and decodes the JSON reply with Gson into a list of
 * CommonRoomInfoCtoModel. Malformed JSON in parse, and a missing response or result in
 * postRequest, both become an empty list, so postRequest never returns null.
 */
package com.galvonex.meeting.av.request;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.JsonUtils;
import com.galvonex.meeting.av.model.CommonRoomInfoCtoModel;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;

import java.util.Collections;
import java.util.List;

public class AVMeetingListRequest extends ObjectJsonRequest<List<CommonRoomInfoCtoModel>> {
    public AVMeetingListRequest(String url) {
        super(url, null);
    }


    @Override
    protected List<CommonRoomInfoCtoModel> parse(String data) throws ParseException {
        try{
            // The anonymous TypeToken subclass keeps the list's element type at runtime, so Gson
            // builds CommonRoomInfoCtoModel objects instead of generic maps.
            return JsonUtils.getGson().fromJson(data, new TypeToken<List<CommonRoomInfoCtoModel>>(){}.getType());
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    public List<CommonRoomInfoCtoModel> postRequest(){
        Response<List<CommonRoomInfoCtoModel>> response = post();
        // A body of JSON null parses to a null result, which also falls through to the empty list.
        if(response != null && response.getResult() != null){
            return response.getResult();
        }
        return Collections.emptyList();
    }
}
