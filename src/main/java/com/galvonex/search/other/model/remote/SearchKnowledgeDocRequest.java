/*
 * Builds the knowledge document search for yzj-info/search/docs. Each request carries an openToken
 * header from EmpAccountManager. The body holds the keyword, paging, esPageIndex, optional file
 * type and sharer filters, an optional createTimeStamp range and a fixed ascending sort on
 * updateDate. parse reads hasMore, count and esPageIndex, maps the list array to KnowledgeDocBean
 * objects and wraps any failure in a ParseException.
 */
package com.galvonex.search.other.model.remote;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.KnowledgeDocBean;
import com.galvonex.search.entity.SearchKnowledgeDocResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识文档搜索
 */
public class SearchKnowledgeDocRequest extends PureJSONRequest<SearchKnowledgeDocResult> {
    /**
     * 搜索关键字
     */
    public String keyword;
    /**
     * 单次查询条数
     */
    public int pageRows;
    /**
     * 分页索引
     */
    public int pageIndex;
    /**
     * 前置SearchAll页次
     */
    public int esPageIndex;
    /**
     * 时间范围最小值
     */
    public long gt;
    /**
     * 时间范围最大值
     */
    public long lt;
    /**
     * 文件类型
     */
    public String fileType;

    /**
     * 按分享人过滤
     */
    public String sendPersonId;

    public SearchKnowledgeDocRequest(Response.ResponseCallback<SearchKnowledgeDocResult> callback) {
        super(UrlUtils.buildUrl("yzj-info/search/docs"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = super.getHeaders();
        // The token is read from EmpAccountManager each time the headers are built, so every send
        // uses the current value.
        headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject bodyJson = new JSONObject();
        // putOpt skips null values, so a null keyword, fileType or sendPersonId is left out; the
        // int fields are always written, zero included.
        bodyJson.putOpt("keyword", keyword);
        bodyJson.putOpt("pageRows", pageRows);
        bodyJson.putOpt("esPageIndex", esPageIndex);
        bodyJson.putOpt("pageIndex", pageIndex);
        bodyJson.putOpt("fileType", fileType);
        bodyJson.putOpt("sendPersonId", sendPersonId);

        // The range is sent only when lt is nonzero, and gt goes with it even when it is 0. For
        // example, lt 5000 and gt 0 give rangeParams [{field createTimeStamp, lt 5000, gt 0}].
        // With lt at 0 no range is sent, whatever gt holds.
        if (lt != 0) {
            JSONArray rangeParamsArray = new JSONArray();
            JSONObject rangeParamsObject = new JSONObject();
            rangeParamsObject.putOpt("field", "createTimeStamp");
            rangeParamsObject.putOpt("lt", lt);
            rangeParamsObject.putOpt("gt", gt);
            rangeParamsArray.put(rangeParamsObject);
            bodyJson.putOpt("rangeParams", rangeParamsArray);
        }

        // The sort does not depend on any field and is always updateDate ascending.
        JSONArray sortItems = new JSONArray();
        JSONObject sortObject = new JSONObject();
        sortObject.putOpt("ascending", true);
        sortObject.putOpt("item", "updateDate");
        sortItems.put(sortObject);
        bodyJson.putOpt("sortItems", sortItems);
        return bodyJson.toString();
    }

    @Override
    protected SearchKnowledgeDocResult parse(String json) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(json);
            SearchKnowledgeDocResult docResult = new SearchKnowledgeDocResult();
            docResult.hasMore = jsonObject.optBoolean("hasMore");
            docResult.count = jsonObject.optInt("count");
            // esPageIndex falls back to 1 when the reply omits it, unlike count and hasMore, which
            // fall back to 0 and false.
            docResult.esPageIndex = jsonObject.optInt("esPageIndex", 1);

            JSONArray jsonArray = jsonObject.optJSONArray("list");
            docResult.list = new ArrayList<>();
            if (jsonArray != null) {
                // The array is turned back into text and mapped in one pass by JsonUtils; any
                // failure there is caught below.
                List<KnowledgeDocBean> list = JsonUtils.jsonToList(jsonArray.toString(), KnowledgeDocBean.class);
                docResult.list.addAll(list);
            }
            return docResult;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
