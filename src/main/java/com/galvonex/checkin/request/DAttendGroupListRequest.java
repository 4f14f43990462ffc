/*
 * Posts paging values to attSetGroup.json and decodes the reply with Gson into a list of
 * SignGroupInfo. start and limit default to 0 and 10 and can be changed through setParams before
 * sending.
 */
package com.galvonex.checkin.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DAttendGroupListRequest extends Request<List<SignGroupInfo>> {

    private int start = 0;
    private int limit = 10;

    public DAttendGroupListRequest(Response.ResponseCallback<List<SignGroupInfo>> callback) {
        super(1, UrlUtils.buildUrl("snsapi/" + AppConfig2.getEid() + "/attendance/attSetGroup.json"), callback);
    }

    public void setParams(int start,int limit){
        this.start = start;
        this.limit = limit;
    }

    @Override
    protected List<SignGroupInfo> parse(String raw) throws ParseException {
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // drop, so Gson builds SignGroupInfo items rather than plain maps.
            final Type type = new TypeToken<List<SignGroupInfo>>() {
            }.getType();
            List<SignGroupInfo> signGroupInfoList = gson.fromJson(raw, type);
            return signGroupInfoList;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> postParam = new HashMap<String, String>();
        // operateType is always sent as "3". start and limit go out as decimal strings:
        // setParams(20, 10) sends "20" and "10".
        postParam.put("operateType", String.valueOf(3));
        postParam.put("start", String.valueOf(start));
        postParam.put("limit", String.valueOf(limit));
        return postParam;
    }
}
