/*
 * Asks the server whether the current user may change the profile photo and turns the reply into a
 * Boolean, sending an empty JSON object as the body.
 */
package com.galvonex.userdetail.source.remote;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CanModifyPhotoRequest extends PureJSONRequest<Boolean> {

    public String id;

    public CanModifyPhotoRequest(Response.ResponseCallback<Boolean> callback) {
        super(UrlUtils.buildUrl("gateway/openorg/erprole/canModifyPhotoGateway"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected Boolean parse(String json) throws ParseException {
        try {
            JSONObject object = new JSONObject(json);
            // A missing or zero banModifyPhoto means allowed and any other number means not
            // allowed; a reply that cannot be parsed also yields true.
            int banModifyPhoto = object.optInt("banModifyPhoto", 0);
            return banModifyPhoto == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
