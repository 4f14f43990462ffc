/*
 * Fetches the current-user status list of a video conference room. The constructor builds the URL
 * and a VideoNormalBean that carries only the room id as the request body, and parse turns the
 * JSON reply into a list of VideoUserStatusModel.
 */
package com.galvonex.meeting.video.request;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonUtils;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.meeting.video.request.bean.VideoNormalBean;
import com.galvonex.meeting.video.request.model.VideoUserStatusModel;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;

import java.util.List;

class VideoUserRequest extends ObjectJsonRequest<List<VideoUserStatusModel>> {

    public VideoUserRequest(String yzjRoomId, Response.Listener<List<VideoUserStatusModel>> requestListener) {
        super(UrlUtils.buildUrl("openapi/client/v1/livestream/api/videoCf/currentUser"),
                requestListener, new VideoNormalBean().setYzjRoomId(yzjRoomId), null);
    }


    @Override
    protected List<VideoUserStatusModel> parse(String jo) throws ParseException {
        try {
            // The anonymous TypeToken keeps the generic element type at runtime so Gson builds
            // VideoUserStatusModel objects rather than maps. Malformed JSON is printed and
            // rethrown as ParseException, so the failure reaches the request framework as a parse
            // error instead of a partial list.
            return GsonUtils.getGson().fromJson(jo, new TypeToken<List<VideoUserStatusModel>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new ParseException(e);
        }
    }
}
