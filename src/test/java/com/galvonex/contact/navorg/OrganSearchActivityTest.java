package com.galvonex.contact.navorg;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static com.galvonex.contact.navorg.OrganStructureActivityTest.rows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 29 (search colleagues in a department): the typed word (pinyin or name) goes to the server, the people found show. */
@RunWith(RobolectricTestRunner.class)
public class OrganSearchActivityTest {

    private MockWebServer server;
    private final List<String> bodies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                bodies.add(request.getPath() + " " + request.getBody().readUtf8());
                if (request.getPath().contains("searchInfoForMobileEnd")) {
                    return new MockResponse().setBody("{\"success\":true,\"data\":{\"hasMore\":false,"
                            + "\"list\":[{\"id\":\"p1\",\"name\":\"张三\",\"status\":3}]}}");
                }
                return new MockResponse().setBody("{\"success\":false}");
            }
        });
        server.start();
        AppConfig.host = "http://" + server.getHostName() + ":" + server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void typedPinyinIsSearchedInTheDepartmentAndTheFoundPersonShows() throws Exception {
        OrganSearchActivity activity = Robolectric.buildActivity(OrganSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrganSearchActivity.class).putExtra("orgId", "o1"))
                .setup().get();
        final RecyclerView list = activity.findViewById(R.id.search_listview);

        ((EditText) activity.findViewById(R.id.yzj_search_editext)).setText("zhangsan");

        assertTrue(bodies.toString(), await(() -> rows(list).contains("张三")));
        String sent = bodies.toString();
        assertTrue(sent, sent.contains("\"word\":\"zhangsan\"") && sent.contains("\"orgId\":\"o1\""));
    }
}
