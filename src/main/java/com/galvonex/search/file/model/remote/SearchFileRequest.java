/*
 * Sends a keyword file search for one group chat, with optional sender, time and extension
 * filters, and maps the JSON reply to a SearchInfoResult through Gson. Callers fill the public
 * fields before the request runs. getPureJSON writes those fields into the body, and parse builds
 * a Gson instance whose registered deserializers read the reply, tagging the results as
 * SEARCHTYPE_WEB_FILE. Unlike an empty reply, a reply that cannot be parsed surfaces as a
 * ParseException rather than as an empty result.
 */
package com.galvonex.search.file.model.remote;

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

/**
 * 描述：群聊天文件
 */
public class SearchFileRequest extends PureJSONRequest<SearchInfoResult> {
    public String word;
    public int page = 1;
    public int count = 10;
    /**
     * senderId, time and fileExt default to empty strings, so they are sent as "" when unset,
     * while word and groupId are dropped from the body if left null.
     */
    public String senderId = "";
    public String time = "";
    public String groupId;
    public String fileExt = "";

    public SearchFileRequest(Response.ResponseCallback<SearchInfoResult> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/v2/file/search.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("word", word);
        obj.putOpt("page", page);
        obj.putOpt("count", count);
        obj.putOpt("senderId", senderId);
        obj.putOpt("time", time);
        obj.putOpt("groupId", groupId);
        obj.putOpt("fileExt", fileExt);
        Logger.d("asos", "SearchFileRequest getPureJSON: " + obj.toString());
        return obj.toString();

    }

    @Override
    protected SearchInfoResult parse(String result) throws ParseException {
        SearchInfoResult searchInfoResult;
        try {
            searchInfoResult = new SearchInfoResult();
            // An empty or null reply returns a fresh SearchInfoResult instead of an error.
            if (TextUtils.isEmpty(result)) {
                return searchInfoResult;
            }

            // Parsing into a JSONObject first makes a reply that is not a JSON object fail here,
            // and the catch below wraps that failure in a ParseException.
            JSONObject obj = new JSONObject(result);
            String jsonStr = obj.toString();
            // A new GsonBuilder is built on every parse, so no deserializer instance is shared
            // between replies.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(SearchInfoResult.class, new SearchInfoResult.SearchInfoDeserializer(SearchInfo.SEARCHTYPE_WEB_FILE));
            gsonBuilder.registerTypeAdapter(SearchInfo.class, new SearchInfoDeserializer());
            gsonBuilder.registerTypeAdapter(SearchMsgInfo.class, new SearchInfoDeserializer.SearchMsgInfoDeserializer());
            gsonBuilder.registerTypeAdapter(Group.class, new GroupDeserializer());
            gsonBuilder.registerTypeAdapter(RecMessageItem.class, new RecMessageItemDeserializer());

            Gson gson = gsonBuilder.create();
            searchInfoResult = gson.fromJson(jsonStr, SearchInfoResult.class);
            return searchInfoResult;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
