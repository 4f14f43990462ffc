/*
 * Searches robots by name through gateway/xt-robot/searchRobot. The body carries robotName and
 * paging, Gson maps the reply into RobotResult, and toSearchInfos wraps each RobotSearchBean in a
 * SearchInfo of type SEARCHTYPE_XT_ROBOT.
 */
package com.galvonex.search.other.model.remote;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.RobotSearchBean;
import com.galvonex.search.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索机器人
 */
public class SearchRobotRequest extends PureJSONRequest<SearchRobotRequest.RobotResult> {


    public String robotName;

    /**
     * 单次查询条数
     */
    public int pageRows;
    /**
     * 分页索引
     */
    public int pageIndex;

    public SearchRobotRequest(Response.ResponseCallback<RobotResult> callback) {
        super(UrlUtils.buildUrl("/gateway/xt-robot/searchRobot"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put drops the key when robotName is null; pageRows and pageIndex are always
        // sent.
        jsonObject.put("robotName", robotName);
        jsonObject.put("pageRows", pageRows);
        jsonObject.put("pageIndex", pageIndex);
        return jsonObject.toString();
    }

    @Override
    protected RobotResult parse(String json) throws ParseException {
        try {
            // An empty reply or any Gson failure returns null instead of throwing a
            // ParseException.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(json, RobotResult.class);
        } catch (Exception e) {
            return null;
        }
    }

    public class RobotResult {
        //hasMore是否有下一页
        public boolean hasMore;
        public List<RobotSearchBean> list;

        /**
         * Returns null when list is null or empty; otherwise returns one SearchInfo per bean in
         * reply order, each attached through setRobotSearchBean.
         */
        public List<SearchInfo> toSearchInfos() {
            if (null != list && list.size() > 0) {
                List<SearchInfo> searchInfos = new ArrayList<>();
                for (RobotSearchBean item : list) {
                    SearchInfo searchInfo = new SearchInfo();
                    searchInfo.searchType = SearchInfo.SEARCHTYPE_XT_ROBOT;
                    searchInfo.setRobotSearchBean(item);
                    searchInfos.add(searchInfo);
                }
                return searchInfos;
            }
            return null;
        }
    }


}
