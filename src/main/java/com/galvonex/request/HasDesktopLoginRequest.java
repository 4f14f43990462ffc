/*
 * Asks which desktop clients of the current user are online. The request sends an empty JSON
 * object with the appkey and signature headers added. parse reads a reply shaped like
 * {"devices":[...]} through the Foo wrapper and returns its list of ResultModel entries, each
 * holding a client name, a device name and an id.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HasDesktopLoginRequest extends PureJSONRequest<List<HasDesktopLoginRequest.ResultModel>> {

    public HasDesktopLoginRequest(Response.ResponseCallback<List<ResultModel>> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/user/desktopOnlineStatus"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }



    @Override
    protected List<ResultModel> parse(String json) throws ParseException {
        try {
            Gson gson = new Gson();
            // Gson returns null for a null or empty reply, which leads to the null return below.
            // If the devices key is absent, the list is also left null.
            Foo foo = gson.fromJson(json, Foo.class);
            if (foo != null){
                return foo.devices;
            }
            return null;
        }catch (JsonSyntaxException e){
            // Syntax errors are printed and mapped to null, so a null list can mean either no data
            // or an unreadable reply.
            e.printStackTrace();
            return null;
        }
    }

    public static class ResultModel implements IProguardKeeper{
        public String clientName;
        public String deviceName;
        public String id;
    }

    /**
     * Matches the top-level reply object; its single field carries the list that parse hands back.
     */
    public static class Foo implements IProguardKeeper{
        public List<ResultModel> devices;
    }
}
