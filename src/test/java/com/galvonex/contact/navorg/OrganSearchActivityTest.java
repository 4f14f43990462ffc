/*
 * Starts a JobServer with a canned answer to the search path and opens the search screen for
 * department o1. It types a word and waits for the found person's row, then reads back the
 * recorded request body.
 */
package com.galvonex.contact.navorg;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static com.galvonex.contact.navorg.OrganStructureActivityTest.rows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search colleagues in a department: the typed word (pinyin or name) goes to the server, the people found show. */
@RunWith(RobolectricTestRunner.class)
public class OrganSearchActivityTest {

    /**
     * Started fresh for each test and shut down after it.
     */
    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        // One found person, with hasMore false, so a single page completes the search.
        server.answers.put("/openaccess/contacts/searchInfoForMobileEnd", "{\"success\":true,\"data\":{\"hasMore\":false,"
                + "\"list\":[{\"id\":\"p1\",\"name\":\"张三丰\",\"status\":3}]}}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void typedPinyinIsSearchedInTheDepartmentAndTheFoundPersonShows() throws Exception {
        // The orgId extra is what scopes the search; the sent body must carry it back.
        OrganSearchActivity activity = Robolectric.buildActivity(OrganSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrganSearchActivity.class).putExtra("orgId", "o1"))
                .setup().get();
        final RecyclerView list = activity.findViewById(R.id.search_listview);

        ((EditText) activity.findViewById(R.id.yzj_search_editext)).setText("zhangsan");

        // The recorded requests serve as the failure message, showing what was actually sent if
        // the row never appears.
        assertTrue(server.requests.toString(), await(() -> rows(list).contains("张三丰")));
        // Picks the search request whose body holds the typed word, then checks that the same body
        // carries the department id.
        String sent = server.bodyWith("searchInfoForMobileEnd", "\"word\":\"zhangsan\"");
        assertTrue(sent, sent.contains("\"orgId\":\"o1\""));
    }
}
