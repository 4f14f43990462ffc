/*
 * Fetches the voice channel list synchronously. The constructor passes a null listener, so callers
 * use fetchVoiceGroups instead, which runs this request on the calling thread through
 * NetworkManager.executeSync, sends an empty JSON object as the body, and has parse turn the reply
 * into XVoiceGroup items.
 */
package com.galvonex.meeting.audio.request;

import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.meeting.audio.request.model.XVoiceGroup;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

class AudioListRequest extends PureJSONRequest<List<XVoiceGroup>> {

    AudioListRequest() {
        super(UrlUtils.buildUrl("openapi/client/v1/meeting/api/mobile/v2/channelList.json"), null);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // The endpoint takes no filters, so the body is always an empty object.
        return "{}";
    }

    @Override
    protected List<XVoiceGroup> parse(String json) throws ParseException {
        // A TypeToken subclass keeps the element type List<XVoiceGroup>, which a plain List.class
        // would lose to erasure.
        return GsonHolder.getDefaultGson().fromJson(json, new TypeToken<List<XVoiceGroup>>() {}.getType());
    }

    List<XVoiceGroup> fetchVoiceGroups() {
        Response<List<XVoiceGroup>> response = NetworkManager.getInstance().executeSync(this);
        // A null response and a null parsed result both become an empty list, so callers get an
        // empty list rather than null.
        if (response == null || response.getResult() == null) return Collections.emptyList();
        return response.getResult();
    }

}
