/*
 * Builds and queues a request that closes the user's live-stream room at a fixed open-API path.
 * The constructor is private, so instances come only from create(), and send() hands them to the
 * shared NetworkClient queue. The request body is an empty JSON object, and parse ignores the
 * server reply and yields an empty string.
 */
package com.galvonex.meeting.av.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.meeting.common.request.MeetingResponseListener;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetworkClient;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;

class MeetingCloseRequest extends PureJSONRequest<String> {

    private MeetingCloseRequest(String url, Response.Listener callback) {
        super(url, callback);
    }

    public static MeetingCloseRequest create(MeetingResponseListener<String> callback) {
        return new MeetingCloseRequest(UrlUtils.buildUrl("openapi/client/v1/livestream/api/user/closeRoom"),
                callback);
    }


    public void send() {
        NetworkClient.getInstance().enqueue(this);
    }


    @Override
    public String getPureJSON() throws JSONException {
        return "{}";
    }

    @Override
    protected String parse(String result) throws ParseException {
        return "";
    }
}
