/*
 * Fetches a list of strings from a URL the caller supplies, unlike the other requests here, which
 * build fixed endpoints. The constructor forwards url, listener and tag to ObjectJsonRequest with
 * null as the last argument.
 */
package com.galvonex.meeting.audio.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

public class RemindListRequest extends ObjectJsonRequest<List<String>> {

    public RemindListRequest(String url, Response.Listener<List<String>> listener, Object tag) {
        super(url, listener, tag, null);
    }

    @Override
    protected List<String> parse(String response) throws ParseException {
        try {
            Gson gson = GsonHolder.getDefaultGson();
            // Expects a JSON array of strings in the reply.
            return gson.fromJson(response, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            // Any Gson failure, such as a body that is not a string array, is printed and rethrown
            // as ParseException.
            e.printStackTrace();
            throw new ParseException(e);
        }
    }
}
