/*
 * Server request that posts a JSON body holding the open token and an open-id string to
 * "openaccess/user/getPersonsByOids". It parses the JSON array reply into PersonDetail objects.
 * ModuleRouteExecutor uses the list to fill "userId" or "personIds" before routing. Entries the
 * helper cannot convert are skipped, and any parse error is rethrown as ParseException.
 */
package com.galvonex.module;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubstitutionPersonInfoRequest extends PureJSONRequest<List<PersonDetail>> {
    private String openIds;

    /**
     * Built with no listener. The result is then read through NetworkManager.observe, as
     * ModuleRouteExecutor does.
     */
    public SubstitutionPersonInfoRequest(String oids) {
        super(UrlUtils.buildUrl("openaccess/user/getPersonsByOids"), null);
        this.openIds = oids;
    }

    public SubstitutionPersonInfoRequest(String oids, Response.ResponseCallback<List<PersonDetail>> listener) {
        super(UrlUtils.buildUrl("openaccess/user/getPersonsByOids"), listener);
        this.openIds = oids;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // org.json putOpt skips null values, so a null token or a null id string leaves that key
        // out of the body.
        jsonObject.putOpt("token", EmpAccountManager.getInstance().getOpenToken());
        jsonObject.putOpt("oids", openIds);
        return jsonObject.toString();
    }

    @Override
    protected List<PersonDetail> parse(String json) throws ParseException {
        List<PersonDetail> details = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    PersonDetail person = PersonDetailHelper.json2PersonDetail(array.getJSONObject(i));
                    if (person != null) {
                        details.add(person);
                    }
                }
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return details;
    }
}
