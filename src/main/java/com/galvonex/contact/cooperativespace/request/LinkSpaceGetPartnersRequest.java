/*
 * Sends a paged, searchable request for the partners of one linked space and turns the reply into
 * PartnerInfo objects. Callers set spaceId, key, page and size before the request goes out, and
 * getPureJSON writes all four into the body. The headers match the space list request, and parsing
 * reuses its shared parseList. That means this reply must also carry its rows in a "list" array.
 */
package com.galvonex.contact.cooperativespace.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.PartnerInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Description：获取协同空间的合作伙伴列表，按页取，key 为搜索词
 * <p>
 * url : /api/linkspace/partner/app/list
 */
public class LinkSpaceGetPartnersRequest extends PureJSONRequest<List<PartnerInfo>> {
    private String spaceId;
    private String key;
    private int page;
    private int size;

    public LinkSpaceGetPartnersRequest(Response.ResponseCallback<List<PartnerInfo>> callback) {
        super(UrlUtils.buildUrl("api/linkspace/partner/app/list"), callback);
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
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
        // The signature is fetched again each time the headers are built.
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject body = new JSONObject();
        // A null spaceId or key is dropped from the body rather than sent as null, because
        // JSONObject.put removes the entry for a null value; page and size always go out, as 0
        // when never set.
        body.put("spaceId", spaceId);
        body.put("key", key);
        body.put("page", page);
        body.put("size", size);
        return body.toString();
    }

    @Override
    protected List<PartnerInfo> parse(String json) throws ParseException {
        // Entries of "list" that are not objects are skipped, and any parse failure comes back as
        // ParseException.
        return LinkSpaceGetAllRequest.parseList(json, PartnerInfo.class);
    }
}
