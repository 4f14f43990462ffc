/*
 * Fetches the list of authorization types. It sends an empty JSON object and converts the reply, a
 * JSON array, into AuthType items that carry a name, a type and a description.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAuthTypeListRequest extends PureJSONRequest<List<AppAuthTypeListRequest.AuthType>> {
    public AppAuthTypeListRequest(Response.ResponseCallback<List<AuthType>> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/authorization/rest/authtype/list"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json =new JSONObject();
        return json.toString();
    }

    @Override
    protected List<AuthType> parse(String result) throws ParseException {
        List<AuthType>data=new ArrayList<>();
        try{
            JSONArray array =new JSONArray(result);
            for (int i=0;i<array.length();i++){
                JSONObject authObject=array.getJSONObject(i);
                AuthType authType=new AuthType();
                authType.setName(authObject.optString("name"));
                authType.setType(authObject.optInt("type"));
                authType.setDesc(authObject.optString("desc"));
                data.add(authType);
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return data;
    }


    @Data
    public static class AuthType  implements Serializable {
        private String name;
        private int type;
        private String desc;
    }
}
