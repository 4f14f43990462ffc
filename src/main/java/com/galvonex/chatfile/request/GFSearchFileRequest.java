/*
 * Sends a prepared JSON search body as a POST and turns the reply into a GFSearchResult, using
 * custom Gson deserializers for the result and for each hit. The caller sets the page number and
 * the reset flag before the request runs. parse then copies them, together with the body's "word"
 * value, onto the parsed result, so the receiver knows which query the page answers and where the
 * page belongs.
 */
package com.galvonex.chatfile.request;

import android.text.TextUtils;

import com.galvonex.chatfile.data.response.GFSearchInfo;
import com.galvonex.chatfile.data.response.GFSearchResult;
import com.galvonex.chatfile.helper.GFSearchInfoDeserializer;
import com.galvonex.chatfile.helper.GFSearchResultDeserializer;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群文件搜索: posts the given search body to the chat file search and parses the page of hits.
 * The page number and whether the page replaces the list are carried into the result.
 */
public class GFSearchFileRequest extends PureJSONRequest<GFSearchResult> {

    private final JSONObject body;
    private int currentPage;
    private boolean needResetAll;

    public GFSearchFileRequest(Response.ResponseCallback<GFSearchResult> callback, JSONObject body) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/v2/file/search.action"), callback);
        // A null body is replaced by an empty object, so the request still sends valid JSON and
        // the later optString call finds no key instead of failing.
        this.body = body != null ? body : new JSONObject();
    }

    /**
     * The page number is never written into the body that gets sent; it is only copied onto the
     * result in parse.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setNeedResetAll(boolean needResetAll) {
        this.needResetAll = needResetAll;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return body.toString();
    }

    @Override
    protected GFSearchResult parse(String result) throws ParseException {
        GFSearchResult searchResult;
        try {
            // An empty reply gives an empty result rather than a ParseException.
            if (TextUtils.isEmpty(result)) {
                searchResult = new GFSearchResult();
            } else {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(GFSearchResult.class, new GFSearchResultDeserializer())
                        .registerTypeAdapter(GFSearchInfo.class, new GFSearchInfoDeserializer())
                        .create();
                // Parsing the text as a JSONObject first makes text that is not JSON throw
                // JSONException, which the catch below turns into a ParseException.
                searchResult = gson.fromJson(new JSONObject(result).toString(), GFSearchResult.class);
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
        // These are set after the try, so both the empty result and the parsed one carry the page,
        // the reset flag and the keyword.
        searchResult.curPage = currentPage;
        searchResult.needResetAll = needResetAll;
        searchResult.keyword = body.optString("word");
        return searchResult;
    }
}
