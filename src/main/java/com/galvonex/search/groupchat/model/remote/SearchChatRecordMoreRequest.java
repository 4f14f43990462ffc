/*
 * Searches chat records inside one group, optionally narrowed to one sender. getPureJSON sends
 * word, page (default 1), count (default 10) and groupId, and adds an extParam with the sender
 * only when personId is non-empty. parse re-serialises the response through JSONObject and maps it
 * with a Gson that has custom deserializers for the result, search info, message info, group and
 * message item types.
 */
package com.galvonex.search.groupchat.model.remote;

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
 * Description: 在群内搜索聊天记录
 */
public class SearchChatRecordMoreRequest extends PureJSONRequest<SearchInfoResult> {

    public String groupId;
    public String personId;
    public String word;
    public int    page    = 1;// 第几页
    public int    count   = 10;// 每页数量

    public SearchChatRecordMoreRequest(Response.ResponseCallback<SearchInfoResult> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/v2/text/searchInGroup"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("word", word);
        json.put("page", page);
        json.put("count", count);
        json.putOpt("groupId", groupId);
        if (!TextUtils.isEmpty(personId)) {// 指定发送人时按人查询
            JSONObject extParam = new JSONObject();
            extParam.putOpt("searchType", "searchByUserName");
            extParam.putOpt("senderId", personId);
            json.putOpt("extParam", extParam);
        }
        Logger.d("asos", "SearchChatRecordMoreRequest getPureJSON : " + json.toString());
        return json.toString();
    }

    @Override
    protected SearchInfoResult parse(String response) throws ParseException {
        try {
            SearchInfoResult searchInfoResult = new SearchInfoResult();
            // An empty response yields an empty result instead of an error.
            if (TextUtils.isEmpty(response)) {
                return searchInfoResult;
            }
            // Parsing into JSONObject first makes malformed JSON fail here, where it is raised as
            // ParseException.
            String finalJson = new JSONObject(response).toString();
            // The SearchInfoResult deserializer is given SEARCHTYPE_WEB_MSG as its type.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(SearchInfoResult.class, new SearchInfoResult.SearchInfoDeserializer(SearchInfo.SEARCHTYPE_WEB_MSG))
                    .registerTypeAdapter(SearchInfo.class, new SearchInfoDeserializer())
                    .registerTypeAdapter(SearchMsgInfo.class, new SearchInfoDeserializer.SearchMsgInfoDeserializer())
                    .registerTypeAdapter(Group.class, new GroupDeserializer())
                    .registerTypeAdapter(RecMessageItem.class, new RecMessageItemDeserializer())
                    .create();
            return gson.fromJson(finalJson, SearchInfoResult.class);

        } catch (Exception e) {
            // Unlike the requests in this package that swallow errors, every failure here is
            // rethrown as ParseException.
            throw new ParseException(e);
        }
    }
}
