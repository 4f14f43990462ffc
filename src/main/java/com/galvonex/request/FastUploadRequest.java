/*
 * Sends a file's md5 and name to the fast-upload endpoint as request parameters and returns the
 * reply's data string when the server marks the reply successful. setParams must run before the
 * request is sent, because getParams reads both fields at that point and would otherwise send null
 * values.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FastUploadRequest extends Request<String> {

    private String mMd5;
    private String mFileName;

    public FastUploadRequest(Response.ResponseCallback<String> listener) {
        super(0, UrlUtils.buildUrl("/docrest/doc/user/file/fastUpload"), listener);
    }

    public void setParams(String md5, String filename) {
        this.mFileName = filename;
        this.mMd5 = md5;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("md5", mMd5);
        map.put("fileName", mFileName);
        return map;
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected String parse(String string) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(string);
            // A missing or false success flag gives null rather than an error, so callers must
            // check for null. Only unparseable JSON raises ParseException.
            return jsonObject.optBoolean("success") ? jsonObject.optString("data") : null;
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }
}
