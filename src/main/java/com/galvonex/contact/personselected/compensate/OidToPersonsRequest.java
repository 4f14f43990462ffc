/*
 * Network request that posts a JSON body with a comma-joined oid string and the open token to the
 * getPersonsByOids API, with app key and signature headers added. It turns the JSON array reply
 * into PersonDetail objects. setParams must be called before the body is built; otherwise org.json
 * drops the null "oids" value from the body.
 */
package com.galvonex.contact.personselected.compensate;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.dornemex.emp.prefs.EmpAccountManager;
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

public class OidToPersonsRequest extends PureJSONRequest<List<PersonDetail>> {

    private String mIds;

    public OidToPersonsRequest(Response.ResponseCallback<List<PersonDetail>> rc) {
        super(UrlUtils.buildApiUrl("/openaccess/user/getPersonsByOids"), rc);
    }

    /**
     * oids is a comma-separated string, as joined by PersonDetailLoader.loadPersons.
     */
    public void setParams(String oids) {

        mIds = oids;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds to the base headers instead of replacing them.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("oids", mIds);
        object.put("token", EmpAccountManager.getInstance().getOpenToken());
        return object.toString();
    }

    @Override
    protected List<PersonDetail> parse(String jsonStr) throws ParseException {
        // Array entries that are not objects, and entries the helper maps to null, are skipped, so
        // the list can be shorter than the array. Any failure, including a reply that is not an
        // array, is rethrown as ParseException.
        List<PersonDetail> list = null;
        try {
            JSONArray array = new JSONArray(jsonStr);
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    PersonDetail personDetail = PersonDetailHelper.json2PersonDetail(obj);
                    if (personDetail != null) {
                        list.add(personDetail);
                    }
                }
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }

        return list;
    }
}
