/*
 * Submits a batch of users as a JSONArray, together with two registration source strings, to the
 * create-batch-contact-user endpoint. It parses the reply array into PersonInfo objects. The three
 * fields are filled through setters and are read by getPureJSON when the body is built; the
 * getters return the same values.
 */
package com.galvonex.contact.request;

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

public class CreatebatchcontactuserRequest extends
        PureJSONRequest<List<PersonInfo>> {
    /**
     * All three fields are null until set, and JSONObject.put drops any null field from the body.
     */
    private String regSource;
    private String regSourceType;
    /**
     * Because this is a JSONArray, put nests it in the body as a JSON array rather than a quoted
     * string.
     */
    private JSONArray userStr;

    public CreatebatchcontactuserRequest(Response.ResponseCallback<List<PersonInfo>> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/createbatchcontactuser"), callback);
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
        JSONObject json= new JSONObject();
        json.put("regSource", regSource);
        json.put("regSourceType", regSourceType);
        json.put("userStr", userStr);
        return json.toString();
    }

    public String getRegSource() {
        return regSource;
    }

    public String getRegSourceType() {
        return regSourceType;
    }

    public JSONArray getUserStr() {
        return userStr;
    }

    @Override
    protected List<PersonInfo> parse(String response) throws ParseException {
        try {
            // The reply must be a top-level JSON array; an object or non-JSON text throws and is
            // wrapped below.
            JSONArray jsonArray=new JSONArray(response);
            List<PersonInfo> list=new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++){
                // Elements that are not objects return null from optJSONObject and are skipped.
                // For example, [{...},5,{...}] yields two PersonInfo entries.
                JSONObject object= jsonArray.optJSONObject(i);
                if(object!=null){
                    list.add(new PersonInfo(object));
                }
            }
            // An empty array gives an empty list, not null.
            return list;
        }catch (Exception e){
            // Also wraps any exception thrown by the PersonInfo constructor.
            throw new ParseException(e);
        }
    }

    public void setRegSource(String regSource) {
        this.regSource = regSource;
    }

    public void setRegSourceType(String regSourceType) {
        this.regSourceType = regSourceType;
    }

    public void setUserStr(JSONArray userStr) {
        this.userStr = userStr;
    }
}
