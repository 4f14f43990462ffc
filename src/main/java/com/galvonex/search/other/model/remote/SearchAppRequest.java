/*
 * Builds the app search request for the openaccess/lightapp/huntApp endpoint. Callers set the
 * public fields, getPureJSON turns them into the JSON body, and parse maps the reply into an
 * AppSearchResult whose list is filled through AppEntity.Companion.parse.
 */
package com.galvonex.search.other.model.remote;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.search.entity.AppSearchResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻应用搜索
 */
public class SearchAppRequest extends PureJSONRequest<AppSearchResult> {

    public String eid;

    //搜索关键字
    public String key;
    //分页索引
    public int page;
    //单次查询条数
    public int count;

    public SearchAppRequest(Response.ResponseCallback<AppSearchResult> callback) {
        super(UrlUtils.buildUrl("openaccess/lightapp/huntApp"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // JSONObject.put with a null value drops the key, so a null eid or key is left out of the
        // body; page and count are always sent.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eid", eid);
        jsonObject.put("key", key);
        jsonObject.put("page", page);
        jsonObject.put("count", count);
        Logger.d("asos", "SearchAppRequest getPureJSON : " + jsonObject.toString());
        return jsonObject.toString();
    }

    @Override
    protected AppSearchResult parse(String json) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(json);
            AppSearchResult appSearchResult = new AppSearchResult();
            // Missing fields fall back to false and 0.
            appSearchResult.hasMore = jsonObject.optBoolean("hasMore");
            appSearchResult.count = jsonObject.optInt("count");

            JSONArray jsonArray = jsonObject.optJSONArray("list");
            // The list is always non-null, even when the reply has no list array.
            appSearchResult.list = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element throws here, and the catch turns that into a
                    // ParseException for the whole reply.
                    JSONObject object = jsonArray.getJSONObject(i);
                    AppEntity app = AppEntity.Companion.parse(object);
                    // Entries that AppEntity rejects are skipped, so the list can hold fewer items
                    // than count.
                    if (app != null) {
                        appSearchResult.list.add(app);
                    }
                }
            }
            return appSearchResult;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }


}
