/*
 * Requests the famous external user list, identifying the caller in the body with the stored user
 * token, token secret and app client id. It converts the extperson array of the reply into
 * PersonInfo objects. Callers get null rather than an empty list when there are no entries.
 */
package com.galvonex.contact.request;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取名人录
 */

public class GetFamousExtUserRequest extends PureJSONRequest<List<PersonInfo>> {
    public GetFamousExtUserRequest( Response.ResponseCallback<List<PersonInfo>> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/getFamousExtUser"), callback);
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
        JSONObject json=new JSONObject();
        // Token and secret are read from UserPrefs when the body is built, and any null value
        // drops its key.
        json.put("doToken", UserPrefs.getToken());
        json.put("doTokenSecret", UserPrefs.getTokenSecret());
        json.put("appClientId", AppConfig.appClientId);
        return json.toString();
    }

    @Override
    protected List<PersonInfo> parse(String response) throws ParseException {
        try {
            JSONObject jsonRoot=new JSONObject(response);
            // optJSONArray gives null when extperson is absent or is not an array.
            JSONArray array=jsonRoot.optJSONArray("extperson");
            // A missing or empty array skips the loop and falls through to return null.
            if(array!=null&&array.length()>0){
                List<PersonInfo> list=new ArrayList<>();
                for(int i=0;i<array.length();i++){
                    JSONObject object=array.optJSONObject(i);
                    // Non-object elements are skipped; for example, [{...}, null] gives one
                    // person.
                    if(object!=null){
                        list.add(new PersonInfo(object));
                    }
                }
                return list;
            }
        }catch (Exception e){
            // Malformed root JSON or a PersonInfo constructor failure becomes ParseException.
            throw new ParseException(e);
        }
        // This point is reached only when extperson is missing, not an array, or empty.
        return null;
    }
}
