/*
 * Runs SearchListLoader against a MockWebServer, with AppConfig.host pointed at it. A proxy stands
 * in for the SearchView and keeps the arguments of each onSearchResult call. searchAndWait starts
 * a search and pumps the main looper until a result arrives. The tests check the JSON sent, the
 * arguments shown and the cut to maxCount, that an answer for an earlier keyword is dropped, and
 * that a failed search still reports with a null list.
 */
package com.galvonex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvonex.search.base.SearchContract;
import com.galvonex.search.entity.SearchInfo;
import com.melvenix.android.config.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Search: the search screen's keyword goes to the server and the answer reaches the view
 * grouped under its result type, cut to the screen's limit; late answers to an earlier keyword and
 * failed searches show nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchListLoaderTest {

    private MockWebServer server;
    private final List<Object[]> shown = new ArrayList<>();
    private SearchListLoader loader;
    private final SearchParam param = new SearchParam();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set before the loader is built, so its requests go to the mock server.
        AppConfig.host = server.url("/").toString();
        // Only the arguments of onSearchResult are kept. Every call returns null.
        SearchContract.SearchView view = (SearchContract.SearchView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SearchContract.SearchView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSearchResult")) {
                        shown.add(args);
                    }
                    return null;
                });
        param.setSearchLink(true);
        // With a limit of one and two hits, only one result is shown.
        param.setMaxCount(1);
        loader = new SearchListLoader(view, param);
        loader.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void searchAndWait(String keyword) throws Exception {
        loader.searchKeyword(keyword);
        // Up to 250 rounds of 20 ms sleep plus a looper idle, about five seconds, stopping once a
        // result has been shown.
        for (int i = 0; i < 250 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void keywordIsSearchedOnTheServerAndResultsShowUnderTheirTypeCutToTheLimit() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"hasMore\":false,\"list\":["
                + "{\"appId\":\"a1\",\"appName\":\"报销\"},{\"appId\":\"a2\",\"appName\":\"报销审批\"}]}}"));
        searchAndWait("报销");

        JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("报销", sent.getString("key"));
        // The request asks for 10 items while the limit is 1, so the server is asked for more than
        // are shown.
        assertEquals(10, sent.getInt("count"));
        assertEquals(1, shown.size());
        // The arguments are 420 first, then the result list, then the keyword.
        assertEquals(420, shown.get(0)[0]);
        assertEquals("报销", shown.get(0)[2]);
        List<SearchInfo> results = (List<SearchInfo>) shown.get(0)[1];
        assertEquals(1, results.size());
        assertEquals("a1", results.get(0).getAppEntity().getAppId());
        // The kept item is marked showMore because a second hit was cut.
        assertTrue(results.get(0).showMore);
    }

    @Test
    public void resultsOfAnEarlierKeywordAreDropped() throws Exception {
        String body = "{\"success\":true,\"data\":{\"list\":[{\"appId\":\"a1\"}]}}";
        server.enqueue(new MockResponse().setBody(body));
        server.enqueue(new MockResponse().setBody(body));
        loader.searchKeyword("报");
        // takeRequest makes sure the first keyword's request has reached the server before the
        // second keyword is searched.
        server.takeRequest();
        searchAndWait("报销");
        server.takeRequest();
        // Ten more rounds let any late result for the first keyword be delivered before the count
        // is checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the second keyword's result may be shown.
        assertEquals(1, shown.size());
        assertEquals("报销", shown.get(0)[2]);
    }

    @Test
    public void aFailedSearchShowsNoResults() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        searchAndWait("报销");
        assertEquals(420, shown.get(0)[0]);
        // A failed search still calls onSearchResult, with 420 and a null list.
        assertEquals(null, shown.get(0)[1]);
    }
}
