/*
 * Uploads the user's local contacts and gets back the matching company contacts. The constructor
 * copies the given list, getPureJSON serializes it with Gson and AES-encrypts it under the
 * EnvConfig key, and parse hands the reply array to CompanyContactUser.getUsers.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContactUser;
import com.melvenix.android.domain.ContactPerson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.AesUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocalRecContactRequest extends PureJSONRequest<List<CompanyContactUser>> {


    /**
     * Holds its own list filled from the caller's, so later adds or removes on that list do not
     * change what is sent, although the elements are shared. A null list makes the constructor
     * throw.
     */
    private List<ContactPerson> persons = new ArrayList<ContactPerson>();


    public GetLocalRecContactRequest(List<ContactPerson> list, Response.Listener<List<CompanyContactUser>> listener) {
        super(UrlUtils.buildUrl("openaccess/newrest/getlocalreccontact"), listener);
        this.persons.addAll(list);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "YOUR_APP_KEY");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("userid", Me.get().getUserId());
        jObj.put("networkid", UserPrefs.getNetworkId());
        // The contacts travel as one encrypted string rather than as a JSON array. If encrypt
        // returns null, an empty string is sent so that the contacts key is still present, and en
        // is always true in this body.
        String jsonStr = new Gson().toJson(persons);
        jsonStr = AesUtils.encrypt(jsonStr, EnvConfig.resolveEncryptKey());
        jObj.put("contacts", jsonStr != null ? jsonStr : "");
        jObj.put("en", true);
        return jObj.toString();
    }

    @Override
    protected List<CompanyContactUser> parse(String response) throws ParseException {
        try {
            // A reply that is not a JSON array, or any exception from getUsers, becomes a
            // ParseException.
            JSONArray jarr = new JSONArray(response);
            List<CompanyContactUser> users = CompanyContactUser.getUsers(jarr);
            return users;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
