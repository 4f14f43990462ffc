/*
 * Searches light apps by name or tag: the caller supplies the search fields through setParams,
 * getPureJSON posts them as mID, userName and key, and parse reads the reply into a
 * SearchAppResult with the apps, a total and an end flag. It sends only the headers the base
 * request supplies.
 */
package com.galvonex.appcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索应用
 */
public class SearchAppRequest extends PureJSONRequest<SearchAppRequest.SearchAppResult> {
    private String id;
    private String key;
    private String userName;

    public SearchAppRequest(Response.ResponseCallback<SearchAppResult> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/queryLightByNameOrTag"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // id goes out under the name mID; a null field is dropped from the body by org.json's put.
        json.put("mID", id);
        json.put("userName", userName);
        json.put("key", key);
        return json.toString();
    }

    @Override
    protected SearchAppResult parse(String response) throws ParseException {
        SearchAppResult result = new SearchAppResult();
        try {
            List<AppEntity> list = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            // getJSONArray throws when list is missing or not an array, so such a reply fails as
            // ParseException.
            JSONArray array = json.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                list.add(AppEntity.parse(array.getJSONObject(i)));
            }
            result.setApps(list);

            // total and end are optional: absent or JSON null gives 0 and false, so
            // {"list":[],"total":null} yields no apps, total 0 and end false.
            if (json.has("total") && !json.isNull("total")) {
                result.setTotal(json.getInt("total"));
            } else {
                result.setTotal(0);
            }

            if (json.has("end") && !json.isNull("end")) {
                result.setEnd(json.getBoolean("end"));
            } else {
                result.setEnd(false);
            }
            return result;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * Call before sending; the argument order is id, userName, key, which differs from the field
     * order.
     */
    public void setParams(String id, String userName, String key) {
        this.id = id;
        this.userName = userName;
        this.key = key;
    }

    /**
     * Parsed search reply; apps is set from the list array even when that array is empty.
     */
    public static class SearchAppResult {
        private boolean end;
        private int total;
        private List<AppEntity> apps;

        public List<AppEntity> getApps() {
            return apps;
        }

        public void setEnd(boolean end) {
            this.end = end;
        }

        public void setApps(List<AppEntity> apps) {
            this.apps = apps;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
