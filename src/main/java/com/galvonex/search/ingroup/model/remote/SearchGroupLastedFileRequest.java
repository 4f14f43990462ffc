/*
 * Fetches the newest files of a group through a parameter request and adds the account's open
 * token as a header. parse() reads the content array into SearchFileInfo objects with Gson. It
 * then keeps only the non-null results of transformToSearchInfo(), which drops folders. Parameters
 * are added through put() before the request is queued.
 */
package com.galvonex.search.ingroup.model.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.ingroup.model.entity.SearchFileInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroupLastedFileRequest extends Request<List<SearchInfo>> {

    private HashMap<String, String> paramObj;

    public SearchGroupLastedFileRequest(Response.ResponseCallback<List<SearchInfo>> callback) {
        super(0, UrlUtils.buildUrl("docrest/v1/group/file/list/type"), callback);
        paramObj = new HashMap<>();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds to the map supplied by the base class instead of building a new one, so any headers
        // it already holds are kept.
        Map<String, String> headerMap = super.getHeaders();
        headerMap.put("openToken", EmpAccountManager.getInstance().getOpenToken());
        return headerMap;
    }

    @Override
    public Map<String, String> getParams() {
        // The live map is returned, so put() calls made before sending are reflected in the
        // request.
        return paramObj;
    }

    /**
     * An empty body gives null, while a missing or empty content array gives an empty list. For
     * example, content with two files and one folder yields a list of two SearchInfo items.
     */
    @Override
    protected List<SearchInfo> parse(String result) throws ParseException {
        try {
            if (StringUtils2.isEmpty(result)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray("content");
            List<SearchFileInfo> infoList = null;
            if (jsonArray != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<SearchFileInfo>>() {
                }.getType();
                infoList = gson.fromJson(jsonArray.toString(), type);
            }
            List<SearchInfo> list = new ArrayList<>();
            if (infoList != null && infoList.size() > 0) {
                for (SearchFileInfo info : infoList) {
                    SearchInfo searchInfo = info.transformToSearchInfo();
                    if (searchInfo != null) {
                        list.add(searchInfo);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void put(String key, String value) {
        paramObj.put(key, value);
    }


}
