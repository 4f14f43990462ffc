/*
 * Searches chat records by user. The caller sets word, page and count, and getPureJSON serialises
 * them along with a fixed extParam whose searchType is searchByUserName. parse turns each entry's
 * person object into a SearchInfo of the group-message-hit type that carries that person's match
 * count, and also passes on the server's hasMore flag. The constructor passes a null callback.
 */
package com.galvonex.search.groupchat.model.remote;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;
import com.galvonex.search.util.SearchResultUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 按人搜索聊天记录
 */
public class SearchChatRecordHitRequest extends PureJSONRequest<SearchInfoResult> {

    public String word;
    /**
     * page and count are written by getPureJSON alongside word and extParam.
     */
    public int    page;// 第几页
    public int    count;// 每页数量

    public SearchChatRecordHitRequest() {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/text/searchByUser"), null);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("word", word);
        // page and count are primitives, so they are always sent, as 0 when unset.
        json.put("page", page);
        json.put("count", count);
        JSONObject extParam = new JSONObject();
        extParam.putOpt("searchType", "searchByUserName");
        json.putOpt("extParam", extParam);
        return json.toString();
    }

    @Override
    protected SearchInfoResult parse(String response) throws ParseException {
        SearchInfoResult searchInfoResult = new SearchInfoResult();
        List<SearchInfo> infoList = new ArrayList<>();
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final boolean hasMore = jsonObject.optBoolean("hasMore", false);
            final JSONArray jsonArray = jsonObject.optJSONArray("list");
            // Without a list array, the new result is returned before infoList and hasMore are
            // assigned, so both keep their defaults.
            if (jsonArray == null) {
                return searchInfoResult;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);
                JSONObject objPerson = objectItem.optJSONObject("person");
                // Entries without a person object are skipped, so the result can be shorter than
                // the array.
                if (objPerson == null) continue;
                PersonDetail personDetail = new PersonDetail();
                personDetail.id = objPerson.optString("id");
                personDetail.wbUserId = objPerson.optString("wbUserId");// 人的wbUserId
                personDetail.photoUrl = objPerson.optString("photoUrl");// 人的photoUrl，小写的那个
                personDetail.name = objPerson.optString("name");// 人的name
                personDetail.oid = objPerson.optString("oid");// 人的oid
                // The server's orgName fills department.
                personDetail.department = objPerson.optString("orgName");// 人的departMent
                personDetail.jobTitle = objPerson.optString("jobTitle");// 人的jobTitle
                personDetail.status = objPerson.optInt("status");// 人的status
                SearchInfo personSearchInfo = SearchResultUtils.createSearchInfo(personDetail, SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT);
                // The match count defaults to 0 when numFound is absent.
                personSearchInfo.messageNumFound = objectItem.optInt("numFound", 0);
                infoList.add(personSearchInfo);
            }
            searchInfoResult.infoList = infoList;
            searchInfoResult.hasMore = hasMore;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchInfoResult;
    }
}
