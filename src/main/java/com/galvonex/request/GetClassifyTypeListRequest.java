/*
 * Fetches all group classifications by posting an empty JSON object. parse turns the reply's
 * "list" array into GroupClassifyEntity items holding id, name, count, order and the recommend
 * flag.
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
 * 获取群分类列表
 */

public class GetClassifyTypeListRequest extends PureJSONRequest<GetClassifyTypeListRequest.ClassifyTypesResult> {

    public GetClassifyTypeListRequest(Response.ResponseCallback<ClassifyTypesResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/classify/listClassify"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject data = new JSONObject();
        return data.toString();
    }

    @Override
    protected ClassifyTypesResult parse(String originJson) throws ParseException {
        ClassifyTypesResult result = new ClassifyTypesResult();
        // The list exists before parsing starts. Invalid JSON, which is printed and swallowed,
        // therefore still yields a result with an empty list, never null.
        result.classifies = new ArrayList<GroupClassifyEntity>();
        try {
            JSONObject root = new JSONObject(originJson);
            JSONArray array = root.optJSONArray("list");
            GroupClassifyEntity c;
            // A missing "list" key yields an empty classify list.
            for (int i = 0; array != null && i < array.length(); i++) {
                c = new GroupClassifyEntity();
                c.id = array.optJSONObject(i).optString("classifyId");
                c.name = array.optJSONObject(i).optString("classifyName");
                c.count = array.optJSONObject(i).optInt("count");
                c.order = array.optJSONObject(i).optInt("order");
                c.recommend = array.optJSONObject(i).optBoolean("recommend");
                // Inserting at index 0 reverses the server's order: a reply listing A, B, C gives
                // [C, B, A]. A missing count or order becomes 0, and a missing recommend becomes
                // false.
                result.classifies.add(0,c);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public class ClassifyTypesResult {
        public List<GroupClassifyEntity> classifies;
    }
}
