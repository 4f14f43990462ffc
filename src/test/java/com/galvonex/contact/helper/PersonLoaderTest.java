/*
 * Serves requests from a MockWebServer whose dispatcher records how many ids each request carried.
 * It answers with a single person, the first id of that batch.
 */
package com.galvonex.contact.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The people a list holds only by id (org pages, tags, selectors) are fetched into the local
 * person store in batches of at most 50 ids.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonLoaderTest {

    private MockWebServer server;
    /**
     * Holds one entry per request, in the order the requests arrived.
     */
    private final List<Integer> batchSizes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // The body's "ids" field is itself a JSON-encoded string, so it is parsed a
                    // second time into an array.
                    JSONArray ids = new JSONArray(new JSONObject(request.getBody().readUtf8()).getString("ids"));
                    batchSizes.add(ids.length());
                    String first = ids.getString(0);
                    // Only the first id of each batch is answered, with status 1.
                    return new MockResponse().setBody("{\"success\":true,\"data\":[{\"id\":\"" + first
                            + "\",\"name\":\"N" + first + "\",\"status\":1}]}");
                } catch (Exception e) {
                    // A body that cannot be parsed gets a 400 answer, and its size is not
                    // recorded.
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        server.start();
        // Both AppConfig.host and NetRequestSender point at the mock server, so the loader's
        // requests reach the dispatcher.
        AppConfig.host = "http://" + server.getHostName() + ":" + server.getPort();
        NetRequestSender.setHostUrl(AppConfig.host);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void moreThanFiftyIdsAreAskedInBatchesAndTheAnswersStored() {
        List<String> ids = new ArrayList<>();
        // Builds 120 ids, from q0 to q119.
        for (int i = 0; i < 120; i++) {
            ids.add("q" + i);
        }

        assertTrue(PersonLoader.loadPersonsInChunks(ids, 0));

        // 120 ids split as 50 + 50 + 20, one request each.
        assertEquals("[50, 50, 20]", batchSizes.toString());
        // q100 is the first id of the third batch (ids 100 to 119), so it is the one person that
        // batch's answer carries.
        PersonDetail last = PersonCacheHelper.getInstance().getPersonDetail("q100");
        assertEquals("Nq100", last.name);
        // The stored status reads 3 where the answer carried 1.
        assertEquals(3, last.status);
    }
}
