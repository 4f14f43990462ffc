/*
 * Builds the contact search request: getHeaders adds a fixed app key and a signature from the
 * runtime service, getPureJSON serializes the SearchRequest given through setParamWrapper, and
 * parse turns the server's list of people into SearchInfo entries tagged with searchType.
 * setParamWrapper must be called before the body is built, because getPureJSON reads paramWrapper
 * without a null check. Parse failures are not reported; whatever entries were read before an
 * exception are returned.
 */
package com.galvonex.search.contact.model.remote;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;
import com.galvonex.search.entity.SearchRequest;
import com.galvonex.search.util.SearchResultUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactWebRequest extends PureJSONRequest<SearchInfoResult> {

    protected String error = "";
    private SearchRequest paramWrapper;
    /**
     * Tags every parsed result; the one-argument constructor keeps the contact type, while the
     * two-argument one lets callers reuse the same endpoint for another result type.
     */
    private int searchType = SearchInfo.SEARCHTYPE_CONTACT;

    public SearchContactWebRequest(int searchType, Response.ResponseCallback<SearchInfoResult> callback) {
        super(UrlUtils.getUrl("openaccess/contacts/searchInfoForMobileEnd"), callback);
        this.searchType = searchType;
    }

    public SearchContactWebRequest(Response.ResponseCallback<SearchInfoResult> callback) {
        super(UrlUtils.getUrl("openaccess/contacts/searchInfoForMobileEnd"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");

        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        // The signature header is added only when the runtime service is registered; otherwise the
        // request goes out with the app key alone.
        if (runtimeService != null) {
            String signature = runtimeService.headerSignature();
            headers.put("signature", signature);
        }
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject reqJson;
        // When extra parameters are supplied, the request keys are written into that same object,
        // so word, eid, begin, count and orgId replace any same-named extra keys.
        if (paramWrapper.extraParams != null) {
            reqJson = paramWrapper.extraParams;
        } else {
            reqJson = new JSONObject();
        }
        reqJson.put("word", paramWrapper.keyword);
        reqJson.put("eid", Me.get().open_eid);
        // Paging values are sent as strings, so page 2 with size 10 becomes
        // "begin":"2","count":"10".
        reqJson.put("begin", "" + paramWrapper.page);
        reqJson.put("count", "" + paramWrapper.pageSize);
        if (paramWrapper.orgId != null) {
            reqJson.put("orgId", paramWrapper.orgId);
        }
        Logger.d("asos", "SearchContactWebRequest getPureJSON: " + reqJson.toString());
        return reqJson.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return false;
    }

    @Override
    protected SearchInfoResult parse(String rawString) throws ParseException {
        SearchInfoResult resultEntry = new SearchInfoResult();
        resultEntry.infoList = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(rawString)) {
                return resultEntry;
            }
            // An empty body and a missing list both yield an empty list with hasMore false.
            JSONObject json = new JSONObject(rawString);
            boolean hasMore = json.optBoolean("hasMore");
            JSONArray array = json.optJSONArray("list");
            if (array == null) {
                return resultEntry;
            }
            List<PersonDetail> detailList = JsonUtils.parseList(array.toString(), PersonDetail.class);
            if (detailList != null && detailList.size() > 0) {
                for (PersonDetail detail : detailList) {
                    SearchInfo info = SearchResultUtils.createSearchInfo(detail, searchType);
                    // fall back to userId when the server leaves wbUserId empty
                    if (info.person != null && TextUtils.isEmpty(info.person.wbUserId) && !TextUtils.isEmpty(info.person.userId)) {
                        // A person whose wbUserId is empty but whose userId is set gets userId
                        // copied into wbUserId; a person with both empty is added unchanged.
                        info.person.wbUserId = info.person.userId;
                    }
                    resultEntry.infoList.add(info);
                }
            }
            // hasMore is set only after every entry is converted; an exception midway leaves it
            // false while keeping the entries already added.
            resultEntry.hasMore = hasMore;
        } catch (Exception ignore) {
        }
        return resultEntry;
    }

    public void setParamWrapper(SearchRequest param) {
        this.paramWrapper = param;
    }
}
