/*
 * Searches role tags by keyword for the current user's company. getPureJSON sends Me's open_eid,
 * the keyword and the app ids, and parse maps the reply array to RoleSearchItem objects. Unlike
 * its sibling role requests it does not override getHeaders, so it carries only the headers the
 * base request supplies.
 */
package com.galvonex.contact.role.requests;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.contact.domain.RoleSearchItem;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRoleTagForMobileRequest extends PureJSONRequest<List<RoleSearchItem>> {

    private String keyWord;

    private String appIds;

    public SearchRoleTagForMobileRequest(Response.ResponseCallback<List<RoleSearchItem>> callback) {
        super(UrlUtils.getFullUrl("openaccess/roletag/searchRoleTagForMobile"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eid", Me.get().open_eid);
        // If setKeyWord was never called, org.json's put with a null value leaves the key out of
        // the body altogether.
        json.put("keyWord", keyWord);
        // Null or empty app ids fall back to "SYS".
        json.put("appIds", TextUtils.isEmpty(appIds) ? "SYS" : appIds);

        return json.toString();
    }

    @Override
    protected List<RoleSearchItem> parse(String netContent) throws ParseException {
        try {
            List<RoleSearchItem> roleList = null;
            JSONArray array = new JSONArray(netContent);
            if (array.length() > 0) {
                roleList = new ArrayList<>();
                for (int position = 0; position < array.length(); position++) {
                    JSONObject jsonObject = array.optJSONObject(position);
                    RoleSearchItem roleSearchItem = new RoleSearchItem(jsonObject);
                    roleList.add(roleSearchItem);
                }
            }

            return roleList;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
