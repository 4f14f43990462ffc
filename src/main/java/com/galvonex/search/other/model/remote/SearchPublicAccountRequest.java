/*
 * Searches public accounts by name through pubacc_v2/api/searchPubaccByName and is marked
 * deprecated. The body carries name, currentUserId and paging. Gson maps the reply into
 * PublicAccountResult, whose toSearchInfos wraps each Group in a SearchInfo of type
 * SEARCHTYPE_PUBLICACCOUNT.
 */
package com.galvonex.search.other.model.remote;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Group;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
/**
 * 搜索公共号
 */
public class SearchPublicAccountRequest extends PureJSONRequest<SearchPublicAccountRequest.PublicAccountResult> {

    /**
     * 当前用户id
     */
    public String currentUserId;

    public String eid;

    /**
     * 搜索关键字
     */
    public String name;

    /**
     * 单次查询的条数
     */
    public int pageRows;

    /**
     * 页面索引
     */
    public int pageIndex;

    public SearchPublicAccountRequest(Response.ResponseCallback<PublicAccountResult> callback) {
        super(UrlUtils.buildUrl("/pubacc_v2/api/searchPubaccByName"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put drops a null name or currentUserId from the body.
        jsonObject.put("name", name);
        jsonObject.put("currentUserId", currentUserId);
        jsonObject.put("pageRows", pageRows);
        jsonObject.put("pageIndex", pageIndex);
        return jsonObject.toString();
    }

    @Override
    protected PublicAccountResult parse(String json) throws ParseException {
        try {
            // Unlike the requests that throw ParseException, an empty reply or any Gson failure
            // gives a null result here.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(json, PublicAccountResult.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gson fills these fields by name, so they must match the keys in the reply.
     */
    public class PublicAccountResult {
        //hasMore是否有下一页
        public boolean hasMore;
        public List<Group> list;

        /**
         * Returns null, not an empty list, when list is null or empty; otherwise returns one
         * SearchInfo per Group in reply order.
         */
        public List<SearchInfo> toSearchInfos() {
            if (null != list && list.size() > 0) {
                List<SearchInfo> searchInfos = new ArrayList<>();
                for (Group item : list) {
                    SearchInfo searchInfo = new SearchInfo();
                    searchInfo.searchType = SearchInfo.SEARCHTYPE_PUBLICACCOUNT;
                    searchInfo.group = item;
                    searchInfos.add(searchInfo);
                }
                return searchInfos;
            }
            return null;
        }
    }
}
