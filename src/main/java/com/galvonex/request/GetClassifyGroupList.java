/*
 * Lists the groups filed under one group classification. setParam supplies the classification id
 * and an optional last update time, and getPureJSON sends them. parse turns the reply's "list"
 * array into GroupClassifyEntity entries plus a parallel list of their group ids. Every entry is
 * tagged with the requested classification id.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  群分类下群组列表
 */

public class GetClassifyGroupList extends PureJSONRequest<GetClassifyGroupList.ClassifyGroupsResult> {
    private String classifyId;
    private long updateTime;

    public GetClassifyGroupList(Response.ResponseCallback<ClassifyGroupsResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/classify/listGroupByClassify"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("classifyId", classifyId);
        // Zero is treated as "no previous update time" and left out of the body, e.g. setParam(id,
        // 0) sends only classifyId.
        if(this.updateTime!=0){
            data.put("updateTime", updateTime);
        }

        return data.toString();
    }

    @Override
    protected ClassifyGroupsResult parse(String originJson) throws ParseException {
        // The result is pre-filled with empty lists and the requested classifyId. Even after a
        // JSONException, which is printed and swallowed, the callback gets a non-null result with
        // no groups.
        ClassifyGroupsResult result = new ClassifyGroupsResult();
        result.groups = new ArrayList<GroupClassifyEntity>();
        result.classifyId = classifyId;
        result.groupIds = new ArrayList<String>();
        try {
            JSONObject root = new JSONObject(originJson);
            JSONArray list = root.optJSONArray("list");
            GroupClassifyEntity g;
            // A missing "list" key makes list null, which is treated as an empty list.
            // A non-object element still throws an NPE.
            for (int i = 0, len = list == null ? 0 : list.length(); i < len; i++) {
                g = new GroupClassifyEntity();
                // Each entity's id is the classification id, not the group's. The group's own id
                // goes into groupId.
                g.id = classifyId;
                g.groupId = list.optJSONObject(i).optString("groupId");
                // groupIds and groups are filled in the same step, so index i of one matches index
                // i of the other.
                result.groupIds.add(g.groupId);
                result.groups.add(g);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class ClassifyGroupsResult {
        public String classifyId;
        public List<GroupClassifyEntity> groups;
        public List<String> groupIds;

    }

    public void setParam(String classifyId, long lastUpdateTime) {
        this.classifyId = classifyId;
        this.updateTime = lastUpdateTime;
    }
}
