/*
 * Fetches the administrators of a light app with an empty JSON body and turns the reply's array
 * into PersonDetail entries. Each entry comes from the local person cache when present; otherwise
 * it is built from the reply's own fields. Every returned admin gets the same sort letter from a
 * string resource.
 */
package com.galvonex.request;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindAppAdminRequest extends PureJSONRequest<FindAppAdminRequest.AdminListResult> {
    public FindAppAdminRequest(Response.ResponseCallback<AdminListResult> listener) {
        super(UrlUtils.buildUrl("openaccess/lightapp/findAppAdmin"), listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject param = new JSONObject();
        return param.toString();
    }

    @Override
    protected AdminListResult parse(String string) throws ParseException {
        AdminListResult result = new AdminListResult();
        try {
            // The reply must be a top-level JSON array. An object or malformed text raises
            // ParseException through the catch below.
            JSONArray adminJSONArray = new JSONArray(string);
            PersonDetail admin;
            List<PersonDetail> admins = new ArrayList<>();
            for (int i = 0; i < adminJSONArray.length(); i++) {
                JSONObject adminJSONObject = adminJSONArray.getJSONObject(i);
                String id = adminJSONObject.optString("personId");
                // Entries without a personId are skipped, so admins can be shorter than the reply
                // array.
                if (!StringUtils2.isEmpty(id)) {
                    // A cached entry wins over the reply's fields. Only when no cached entry
                    // exists are oid, personId, eid and personName read from the reply.
                    admin = PersonCacheHelper.getInstance().getPersonDetail(id);
                    if (admin == null) {
                        admin = new PersonDetail();
                        admin.oid = adminJSONObject.optString("oid");
                        admin.id = adminJSONObject.optString("personId");
                        admin.eid = adminJSONObject.optString("eid");
                        admin.name = adminJSONObject.optString("personName");
                        admin.sortLetter = ResourceUtils.getString(R.string.ext_266);
                    } else {
                        admin.sortLetter = ResourceUtils.getString(R.string.ext_266);
                    }
                    admins.add(admin);
                }
            }
            result.admins = admins;
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return result;
    }

    public class AdminListResult {
        public List<PersonDetail> admins;
    }

}
