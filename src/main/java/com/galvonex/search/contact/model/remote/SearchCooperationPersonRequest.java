/*
 * Searches cooperation-space people: getPureJSON sends the public keyword, page and count fields
 * with the current network and person ids, getHeaders adds the open token, and parse builds a
 * PersonDetail by hand for each returned user before wrapping it as a cooperation-person
 * SearchInfo. Unlike the other two requests, it reads results under a "data" object and rethrows
 * any parse failure as ParseException instead of returning partial results.
 */
package com.galvonex.search.contact.model.remote;

import android.text.TextUtils;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.emp.prefs.EmpAccountManager;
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

public class SearchCooperationPersonRequest extends PureJSONRequest<SearchInfoResult> {

    public String keyword;
    /**
     * Defaults ask for the first page of ten; callers overwrite these public fields before the
     * request is sent.
     */
    public int page = 1;
    public int count = 10;
    public String networkId;

    public SearchCooperationPersonRequest(Response.ResponseCallback<SearchInfoResult> callback) {
        super(UrlUtils.getUrl("api/sapphire/c/space/searchUser"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a null keyword or network id is left out of the body rather
        // than sent as null.
        json.putOpt("networkId", AppConfig2.getNetworkId())
                .putOpt("personId", Me.get().id)
                .putOpt("keyword", keyword)
                .putOpt("page", page)
                .putOpt("count", count);
        Logger.d("asos", "SearchCooperationPersonRequest getPureJSON: " + json.toString());

        return json.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected SearchInfoResult parse(String rawString) throws ParseException {
        SearchInfoResult resultEntry = new SearchInfoResult();
        List<SearchInfo> list = new ArrayList<>();
        resultEntry.infoList = list;
        try {
            if (TextUtils.isEmpty(rawString)) {
                return resultEntry;
            }
            JSONObject object = new JSONObject(rawString);
            // An empty body, a missing data object or a missing list all return an empty list with
            // hasMore false.
            JSONObject json = object.optJSONObject("data");
            if (json == null) {
                return resultEntry;
            }
            boolean hasMore = json.optBoolean("hasMore");
            JSONArray array = json.optJSONArray("list");
            if (array == null) {
                return resultEntry;
            }
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on a non-object entry, and the catch below reports it as a
                // parse failure.
                JSONObject obj = array.getJSONObject(i);
                PersonDetail detail = new PersonDetail();
                detail.wbUserId = obj.optString("wbUserId");
                // The id is the wbUserId plus the external-person suffix; optString gives an empty
                // string when wbUserId is absent, so the id is then the suffix alone.
                detail.id = detail.wbUserId + AppConstants.EXT_PERSON_SUFFIX;
                // The server's personId becomes userId, while wbUserId keeps its own name.
                detail.userId = obj.optString("personId");

                detail.name = obj.optString("name");
                detail.status = obj.optInt("status");
                detail.photoUrl = obj.optString("photoUrl");

                detail.department = obj.optString("department");
                detail.jobTitle = obj.optString("jobTitle");
                list.add(SearchResultUtils.createSearchInfo(detail, SearchInfo.SEARCHTYPE_COOPERATION_PERSON));
            }
            // Set only once every entry has been converted, just before the result is returned.
            resultEntry.hasMore = hasMore;
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return resultEntry;
    }
}
