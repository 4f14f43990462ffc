/*
 * Starts conversion of a shared file in a channel. Callers set the channel id, file id and an
 * optional file type through setParams, then submit; getPureJSON writes the body and parse returns
 * the server's success flag as the result.
 */
package com.galvonex.meeting.audio.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareConvertRequest extends PureJSONRequest<Boolean> {
    /**
     * 语音通话id
     */
    private String channelId;

    private String shareFileId;

    private String fileType;

    public ShareConvertRequest(Response.Listener<Boolean> listener) {
        super(UrlUtils.buildUrl("openapi/client/v1/meeting/api/shareFile/convert.json"),
                listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("channelId", channelId);
        json.put("shareFileId", shareFileId);
        // TextUtils.isEmpty covers both null and "", so with fileType "" the body carries only
        // channelId and shareFileId, and the key appears only for a non-empty type.
        if (!TextUtils.isEmpty(fileType))
            json.put("fileType", fileType);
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
            // optBoolean yields false when success is missing or not a boolean, and it also
            // accepts the strings "true" and "false"; a body that is not a JSON object reaches the
            // catch and becomes a ParseException.
            isResult = object.optBoolean("success", false);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return isResult;
    }

    public void setParams(String channelId, String shareFileId, String fileType) {
        this.channelId = channelId;
        this.shareFileId = shareFileId;
        this.fileType = fileType;
    }
}
