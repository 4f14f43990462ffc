/*
 * Asks the server to cancel conversion of a shared file in a channel. Callers create it with a
 * listener, call setParams with the channel and file ids, then submit it; getPureJSON builds the
 * body from those fields and parse reduces the reply to its success flag.
 */
package com.galvonex.meeting.audio.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelConvertRequest extends PureJSONRequest<Boolean> {
    private String channelId;

    private String shareFileId;

    public CancelConvertRequest(Response.Listener<Boolean> listener) {
        super(UrlUtils.buildUrl("openapi/client/v1/meeting/api/shareFile/cancelConvert.json"),
                listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // With org.json, putting a null value removes the key, so an id left unset by setParams is
        // simply missing from the body.
        JSONObject json = new JSONObject();
        json.put("channelId", channelId);
        json.put("shareFileId", shareFileId);
        return json.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected Boolean parse(String json) throws ParseException {
        JSONObject object;
        boolean isResult = false;
        try {
            object = new JSONObject(json);
            // A missing or non-boolean success yields false; text that is not a JSON object throws
            // ParseException.
            isResult = object.optBoolean("success", false);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return isResult;
    }

    public void setParams(String channelId, String shareFileId) {
        this.channelId = channelId;
        this.shareFileId = shareFileId;
    }
}
