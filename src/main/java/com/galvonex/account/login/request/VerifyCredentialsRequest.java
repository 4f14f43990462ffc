/*
 * Calls the verify_credentials endpoint with caller-supplied parameters and returns the reply body
 * as a JSONObject. It handles the raw response itself instead of going through parse.
 */
package com.galvonex.account.login.request;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyCredentialsRequest extends Request<JSONObject> {

    private Map<String , String> mParams;

    public VerifyCredentialsRequest(Response.ResponseCallback<JSONObject> callback) {
        super(0, UrlUtils.getApiUrl("snsapi/account/verify_credentials.json"), callback);
    }

    /**
     * The map is kept by reference, so any later change the caller makes to it shows up in
     * getParams.
     */
    public void setParams(Map<String , String> params) {
        mParams = params;
    }

    @Override
    public Map<String, String> getParams() {
        // With no map set, each call returns a new empty map.
        return null == mParams ? new HashMap<String, String>() : mParams;
    }

    @Override
    protected JSONObject parse(String text) throws ParseException {
        return null;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(RawResponse response) {
        try {
            // A status other than 200 yields the ext_271 error. A body that cannot be decoded or
            // is not a JSON object yields ext_270, and both errors use code -1.
            if (response.getStatusCode() != 200) {
                return Response.error(new ServerException(-1, ResourceUtils.getString2(R.string.ext_271)));
            }

            String text = new String(response.getData(), "UTF-8");

            return Response.success(new JSONObject(text));
        } catch (Exception e) {
            return Response.error(new ServerException(-1, ResourceUtils.getString2(R.string.ext_270)));
        }
    }
}
