/*
 * Loads every app available to the current customer: the body carries the open token from
 * EmpAccountManager plus the user's ERP id and role from Me, the shared appkey and signature
 * headers are attached, and the reply, a JSON array, becomes a list of AppEntity. The account and
 * Me must already hold the signed-in user, as they are read each time the body is built.
 */
package com.galvonex.appcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustAllAppListRequest extends PureJSONRequest<List<AppEntity>> {

    public CustAllAppListRequest(Response.ResponseCallback<List<AppEntity>> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/custAllAppList"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature());
        }
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        // putOpt skips null values, so erpId and erpRoleId are sent only when the user has them.
        json.putOpt("erpId", Me.get().erpId);
        json.putOpt("erpRoleId", Me.get().erpRoleId);
        return json.toString();
    }

    @Override
    protected List<AppEntity> parse(String response) throws ParseException {
        try {
            List<AppEntity> res = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject yields null for a non-object element, and that null is passed to
                // AppEntity.parse as is.
                JSONObject app = jsonArray.optJSONObject(i);
                res.add(AppEntity.parse(app));
            }
            return res;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
