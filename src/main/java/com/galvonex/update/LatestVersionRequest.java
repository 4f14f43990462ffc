package com.galvonex.update;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update service for the latest Android version of a release channel; checkType is 1
 * for the check at start, 2 for one the user asked for. Answers null when the channel has none.
 */
public class LatestVersionRequest extends PureJSONRequest<UpdateInfo> {
    private final String channel;
    private final int checkType;

    public LatestVersionRequest(String channel, int checkType, Response.ResponseCallback<UpdateInfo> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getLatestVersion"), callback);
        this.channel = channel;
        this.checkType = checkType;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("platform", "android");
        json.put("channel", channel);
        json.put("checkType", checkType);
        return json.toString();
    }

    @Override
    protected UpdateInfo parse(String data) throws ParseException {
        try {
            return new Gson().fromJson(data, UpdateInfo.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
