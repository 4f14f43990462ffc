/*
 * Searches external persons: the word, begin and count set through the setters form the body,
 * headers carry the app key and, when available, the runtime signature, and parse maps the
 * returned list into external-person SearchInfo entries. If the setters are not called, begin and
 * count stay zero and the word stays null. As in the contact request, a parse error is swallowed
 * and the entries read so far are returned.
 */
package com.galvonex.search.contact.model.remote;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.app.context.AppConstants;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;
import com.galvonex.search.util.SearchResultUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchExtPersonsWebRequest extends PureJSONRequest<SearchInfoResult> {

    /**
     * Holds the search text; it is sent under the "word" key.
     */
    private String work;
    private int begin;
    private int count;
    protected String error = "";

    public SearchExtPersonsWebRequest(Response.ResponseCallback<SearchInfoResult> resultCallback) {
        super(UrlUtils.getUrl("openaccess/newrest/searchExtPersons"), resultCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");

        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            String signature = runtimeService.headerSignature();
            headers.put("signature", signature);
        }
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject reqJson = new JSONObject();
        reqJson.put("word", work);
        // As in the contact request, begin and count go out as strings, so begin 0 becomes "0".
        reqJson.put("begin", "" + begin);
        reqJson.put("count", "" + count);
        Logger.d("asos", "SearchExtPersonsWebRequest getPureJSON: " + reqJson.toString());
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
            JSONObject json = new JSONObject(rawString);
            boolean hasMore = json.optBoolean("hasMore");
            JSONArray array = json.optJSONArray("list");
            if (array == null) {
                return resultEntry;
            }
            // The list is re-serialized and mapped into PersonDetail objects in one step; a null
            // or empty mapping adds nothing but still records hasMore.
            List<PersonDetail> detailList = JsonUtils.parseList(array.toString(), PersonDetail.class);
            if (detailList != null && detailList.size() > 0) {
                for (PersonDetail detail : detailList) {
                    // derive the id from wbUserId when the server sends none
                    if (TextUtils.isEmpty(detail.id) && !TextUtils.isEmpty(detail.wbUserId)) {
                        detail.id = detail.wbUserId + AppConstants.EXT_PERSON_SUFFIX;
                    }
                    SearchInfo info = SearchResultUtils.createSearchInfo(detail, SearchInfo.SEARCHTYPE_EXT_PERSON);
                    resultEntry.infoList.add(info);
                }
            }
            // Reached only when parsing finished; an exception earlier leaves hasMore false.
            resultEntry.hasMore = hasMore;
        } catch (Exception ignore) {
        }
        return resultEntry;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
