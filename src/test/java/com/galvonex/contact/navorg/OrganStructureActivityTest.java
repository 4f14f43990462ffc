package com.galvonex.contact.navorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job 29 (browse the organisation): the screen asks the server for a department, lists its
 * sub-departments and people (with their jobs), and fetches the people it does not hold into the
 * local person store.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganStructureActivityTest {

    private MockWebServer server;
    private final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path + " " + request.getBody().readUtf8());
                if (path.contains("getClientOrgCasvirPersons")) {
                    return new MockResponse().setBody("{\"success\":true,\"data\":{\"id\":\"o1\",\"name\":\"总部\","
                            + "\"personCount\":\"8\",\"children\":[{\"id\":\"o2\",\"name\":\"研发部\",\"personCount\":\"7\"}],"
                            + "\"person\":[{\"personId\":\"p1\",\"job\":\"工程师\"}]}}");
                }
                if (path.contains("getPersonInfoById")) {
                    return new MockResponse().setBody("{\"success\":true,\"data\":[{\"id\":\"p1\",\"name\":\"张三\","
                            + "\"status\":3}]}");
                }
                return new MockResponse().setBody("{\"success\":false}");
            }
        });
        server.start();
        AppConfig.host = "http://" + server.getHostName() + ":" + server.getPort();
        NetRequestSender.setHostUrl(AppConfig.host);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The rows the list's adapter binds, one view holder each. */
    public static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            texts(holder.itemView, out);
        }
        return out;
    }

    @Test
    public void departmentShowsItsSubDepartmentAndItsPersonFetchedIntoTheStore() throws Exception {
        final OrganStructureActivity activity = Robolectric.buildActivity(OrganStructureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrganStructureActivity.class).putExtra("orgId", "o1"))
                .setup().get();
        final RecyclerView list = activity.findViewById(R.id.mOrganListview);

        assertTrue(paths.toString(), await(() -> PersonCacheHelper.getInstance().getPersonDetail("p1") != null));
        assertEquals("张三", PersonCacheHelper.getInstance().getPersonDetail("p1").name);
        List<String> shown = rows(list);
        assertTrue(shown.toString(), shown.contains("研发部"));
        assertTrue(shown.toString(), shown.contains("工程师"));
        assertTrue(rows(list).toString(), await(() -> rows(list).contains("张三")));
        assertTrue(paths.toString(), paths.toString().contains("\"orgId\":\"o1\""));
    }
}
