package com.galvonex.contact.navorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job 29 (browse the organisation, from the Contacts tab): the root lists its sub-departments and
 * its people (with their jobs, the people fetched into the local person store), and a tap on a
 * department opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganStructureActivityTest {

    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        server.answers.put("/openaccess/contacts/getClientOrgCasvirPersons", "{\"success\":true,\"data\":{\"id\":\"o1\","
                + "\"name\":\"总部\",\"personCount\":\"8\",\"children\":[{\"id\":\"o2\",\"name\":\"研发部\","
                + "\"personCount\":\"7\"}],\"person\":[{\"personId\":\"p1\",\"job\":\"工程师\"}]}}");
        server.answers.put("/openaccess/contacts/getPersonInfoById", "{\"success\":true,\"data\":[{\"id\":\"p1\","
                + "\"name\":\"张三\",\"status\":3}]}");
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
    public void rootListsItsPeopleAndADepartmentOpens() throws Exception {
        OrganStructureActivity org = Robolectric.buildActivity(OrganStructureActivity.class,
                server.fromTab(MenuType.CONTACTS, R.id.navOrgMenu, OrganStructureActivity.class)).setup().get();
        final RecyclerView list = org.findViewById(R.id.mOrganListview);

        assertTrue(rows(list).toString(), await(() -> rows(list).contains("张三")));
        assertEquals("张三", PersonCacheHelper.getInstance().getPersonDetail("p1").name);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(rows(list).toString(), rows(list).containsAll(Arrays.asList("研发部", "工程师")));

        List<String> laidOut = HomeTabs.shown(list);
        View department = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains("研发部")) {
                department = list.getChildAt(i);
            }
        }
        assertNotNull(laidOut + " " + list.getChildCount(), department);
        long now = SystemClock.uptimeMillis();
        department.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        department.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(await(() -> server.bodyWith("", "\"orgId\":\"o2\"") != null));
    }
}
