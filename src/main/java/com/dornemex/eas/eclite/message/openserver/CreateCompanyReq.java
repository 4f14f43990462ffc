/*
 * Builds the signed request body for creating a company. Account, name and company name sit at the
 * top level, while industry, scale, type, freeService and area are grouped in a nested "info"
 * object. The persons array, join source and fromWhere are added beside them. Callers fill the
 * public fields first, and getJsonBody reads them fresh on each call.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateCompanyReq extends SignedApiRequest {
    public String account;
    public String name;
    public String companyName;
    public String scale;
    public String industry;
    public String type;
    public String joinSourceType;
    public String joinSource;
    public String area;
    public boolean freeService;
    public JSONArray persons;
    public String fromWhere;

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/newrest/createcompanyForV9");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("account", account);
        json.put("name", name);
        json.put("companyname", companyName);

        JSONObject jsonInfo = new JSONObject();
        jsonInfo.put("industry", industry);
        jsonInfo.put("scale", scale);
        jsonInfo.put("type", type);
        // freeService is a primitive, so it is always sent and is false when left unset.
        jsonInfo.put("freeService", freeService);
        jsonInfo.put("area", area);

        json.put("info", jsonInfo);

        json.put("persons", persons);
        json.put("joinSourceType", joinSourceType);
        json.put("joinSource", joinSource);
        json.put("fromWhere", fromWhere);

        return json;
    }

}
