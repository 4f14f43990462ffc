/*
 * Requests person ids updated since the timestamp given to the constructor and maps the reply onto
 * Resp with Gson.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtUpdatePersonsRequest extends PureJSONRequest<ExtUpdatePersonsRequest.Resp> {

    private long ts;

    public ExtUpdatePersonsRequest(long ts, Response.ResponseCallback<Resp> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/extUpdatePersonIds"), callback);
        this.ts = ts;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("updateTime", ts);
        return jsonObject.toString();
    }

    @Override
    protected Resp parse(String data) throws ParseException {
        // Gson matches JSON keys to Resp field names. Its syntax errors are unchecked and are not
        // turned into ParseException.
        return new Gson().fromJson(data, Resp.class);
    }

    /**
     * Reply shape: list holds the ids, and more and updateTime are copied from the keys of the
     * same names.
     */
    public static class Resp implements IProguardKeeper {
        public List<String> list;
        public boolean more;
        public long updateTime;
    }

}
