/*
 * Sends a paged, searchable request for linked spaces and turns the reply into SpaceInfo objects.
 * Callers set key, page and size before the request goes out. getPureJSON writes those three into
 * the body, getHeaders adds the app key and signature to the base headers, and parse hands off to
 * parseList, which the partners request also uses. Page and size that are never set go out as 0.
 */
package com.galvonex.contact.cooperativespace.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description：获取当前团队的协同空间列表
 * <p>
 * url : /api/linkspace/space/app/list
 */
public class LinkSpaceGetAllRequest extends PureJSONRequest<List<SpaceInfo>> {
    private String key;
    private int page;
    private int size;

    public LinkSpaceGetAllRequest(Response.ResponseCallback<List<SpaceInfo>> callback) {
        super(UrlUtils.buildUrl("api/linkspace/space/app/list"), callback);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "YOUR_APP_KEY");
        // The signature is fetched again each time the headers are built, not stored in the
        // request.
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject body = new JSONObject();
        // A null key is left out of the body, because JSONObject.put removes the entry when the
        // value is null.
        body.put("key", key);
        body.put("page", page);
        body.put("size", size);
        return body.toString();
    }

    /**
     * The spaces are the "list" array of the reply; a missing or empty array gives an empty list.
     */
    @Override
    protected List<SpaceInfo> parse(String json) throws ParseException {
        return parseList(json, SpaceInfo.class);
    }

    /**
     * Reads the "list" array of the reply and passes each object entry, turned back into text, to
     * the shared Gson for the given type. Entries that are not objects are skipped, so
     * {"list":[{..},5,{..}]} gives two items. Any failure, such as a body that is not a JSON
     * object or a Gson error, is rethrown as ParseException.
     */
    static <T> List<T> parseList(String json, Class<T> type) throws ParseException {
        try {
            List<T> items = new ArrayList<>();
            JSONArray list = new JSONObject(json).optJSONArray("list");
            // The null check inside the loop condition lets a reply without "list" end the loop at
            // once and return the empty list.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    items.add(GsonHolder.getDefaultGson().fromJson(item.toString(), type));
                }
            }
            return items;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
