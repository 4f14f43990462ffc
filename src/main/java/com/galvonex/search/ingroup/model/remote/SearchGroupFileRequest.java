/*
 * File search request for a group. It posts the caller's JSON object to the file-in-group search
 * endpoint and decodes the reply into SearchInfoResult. Parsing uses a Gson set up with custom
 * deserializers for the result, each search item, message info, group and message item. The result
 * deserializer is told the items are web-file results.
 */
package com.galvonex.search.ingroup.model.remote;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;
import com.galvonex.search.entity.SearchMsgInfo;
import com.dornemex.eas.eclite.model.json.GroupDeserializer;
import com.galvonex.search.util.RecMessageItemDeserializer;
import com.galvonex.search.util.SearchInfoDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupFileRequest extends PureJSONRequest<SearchInfoResult> {

    /**
     * Held by reference, so later changes by the caller or through put() appear in the body built
     * by getPureJSON().
     */
    private JSONObject paramObj;


    public SearchGroupFileRequest(Response.ResponseCallback<SearchInfoResult> callback, JSONObject paramObj) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/v2/fileInGroup/search.action"), callback);
        this.paramObj = paramObj;
    }


    @Override
    public String getPureJSON() throws JSONException {
        Logger.d("asos", "SearchGroupFileRequest getPureJSON: " + paramObj.toString());
        return paramObj.toString();
    }

    @Override
    protected SearchInfoResult parse(String result) throws ParseException {
        try {
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            // Parsing and re-serializing through JSONObject rejects a reply that is not a JSON
            // object before Gson sees it. That failure surfaces as a ParseException below.
            final String res = new JSONObject(result).toString();
            GsonBuilder gsonBuilder = new GsonBuilder();
            // A new Gson with these adapters is built on every parse. The SearchInfoResult adapter
            // decodes the top level, and the others take over wherever their types are decoded
            // within it.
            gsonBuilder.registerTypeAdapter(SearchInfoResult.class, new SearchInfoResult.SearchInfoDeserializer(SearchInfo.SEARCHTYPE_WEB_FILE));
            gsonBuilder.registerTypeAdapter(SearchInfo.class, new SearchInfoDeserializer());
            gsonBuilder.registerTypeAdapter(SearchMsgInfo.class, new SearchInfoDeserializer.SearchMsgInfoDeserializer());
            gsonBuilder.registerTypeAdapter(Group.class, new GroupDeserializer());
            gsonBuilder.registerTypeAdapter(RecMessageItem.class, new RecMessageItemDeserializer());
            Gson gson = gsonBuilder.create();
            return gson.fromJson(res, SearchInfoResult.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * A JSONException is only printed, leaving the body without that key.
     */
    public void put(String key, String value) {
        try {
            paramObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
