/*
 * Searches chat records grouped by group. getPureJSON sends count, page and word and, when
 * personId is non-empty, an extParam naming the sender; getHeaders adds the account's openToken.
 * parse reads hasMore, deserialises the list array into SearchInfo objects with a Gson that skips
 * any field named managerIds, and retags each one as a group-message result. The constructor
 * passes a null callback.
 */
package com.galvonex.search.groupchat.model.remote;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 按群搜索聊天记录
 */
public class SearchChatRecordRequest extends PureJSONRequest<SearchInfoResult> {

    public int    count;// 每页数量
    public int    page;// 第几页
    public String personId;
    public String word;

    public SearchChatRecordRequest() {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/text/searchByGroup"), null);
    }

    private Gson getSkipGson() {
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Matching is by field name only, so a managerIds field on any class is skipped.
                if ("managerIds".equals(f.getName())) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        return gson;
    }

    /**
     * 给请求添加headers
     */
    @Override
    public Map<String, String> getHeaders() {
        // The openToken is added to the map returned by the base class.
        Map<String, String> headers = super.getHeaders();
        headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt leaves out a null word; count and page are primitives, so they are always
        // included.
        json.putOpt("count", count).putOpt("page", page).putOpt("word", word);

        if (!TextUtils.isEmpty(personId)) {// 指定发送人时按人查询
            JSONObject extParam = new JSONObject();
            extParam.putOpt("searchType", "searchByUserName");
            extParam.putOpt("senderId", personId);
            json.putOpt("extParam", extParam);
        }

        Logger.d("asos", "SearchChatRecordRequest getPureJSON: " + json.toString());
        return json.toString();
    }

    @Override
    protected SearchInfoResult parse(String response) throws ParseException {
        SearchInfoResult searchInfoResult = new SearchInfoResult();
        List<SearchInfo> list = new ArrayList<>();
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final boolean hasMore = jsonObject.optBoolean("hasMore", false);
            final JSONArray jsonArray = new JSONObject(response).optJSONArray("list");
            // With no list array this line throws, and the catch below returns the result with
            // infoList and hasMore unset.
            String json = jsonArray.toString();

            List<SearchInfo> searchInfoList = JsonUtils.fromJsonList(getSkipGson(), json, SearchInfo.class);
            if (searchInfoList != null && !searchInfoList.isEmpty()) {
                // Without a scheduler the Observable emits synchronously, so the list is complete
                // before it is stored below.
                Observable.fromIterable(searchInfoList).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        collectInfo((SearchInfo) o);
                    }

                    public void collectInfo(SearchInfo searchInfo) {
                        // This overwrites any type taken from the JSON, so every item is treated
                        // as a group-message result.
                        searchInfo.searchType = SearchInfo.SEARCHTYPE_WEB_GROUP_MSG;
                        list.add(searchInfo);// 存储到 list中
                    }
                });
            }
            searchInfoResult.infoList = list;
            searchInfoResult.hasMore = hasMore;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchInfoResult;
    }
}
