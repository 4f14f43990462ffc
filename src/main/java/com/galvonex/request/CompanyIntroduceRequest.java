/*
 * Fetches the members of a network as a list of GroupMember objects. The id given to setNetWorkId
 * is posted under the key networkId, with the app-key and signature headers. parse expects the
 * reply to be a JSON array and builds one GroupMember for each object element.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact2.GroupMember;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyIntroduceRequest extends PureJSONRequest<List<GroupMember>> {
    public CompanyIntroduceRequest(Response.ResponseCallback<List<GroupMember>> callback) {
        super(UrlUtils.buildApiUrl("openaccess/user/getPersonsByNetworkId"), callback);
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    private String netWorkId;

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The key on the wire is networkId, so renaming the field does not change the request
        // body.
        jsonObject.put("networkId", netWorkId);
        return jsonObject.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return super.handleRawResultData();
    }

    @Override
    protected List<GroupMember> parse(String originJson) throws ParseException {
        try {
            JSONArray jsonArray = new JSONArray(originJson);
            List<GroupMember> dataList = new ArrayList<>();
            JSONObject jsonObj;
            // Elements that are not JSON objects are skipped. For example, an array holding two
            // objects and one string gives a two-item list, and an empty array gives an empty
            // list, not null.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObj = jsonArray.optJSONObject(i);
                if (jsonObj != null) {
                    dataList.add(new GroupMember(jsonObj));
                }
            }
            return dataList;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setNetWorkId(String netWorkId) {
        this.netWorkId = netWorkId;
    }
}
