/*
 * Starts a JobServer and a separate standIn process for each test and tears them down in reverse
 * order. The await, texts and rows helpers are public and static, and other test classes reuse
 * them. The single test opens the organisation screen from the Contacts tab and taps a department
 * with raw touch events. It then checks the members and follows the leader's tap into the profile
 * card.
 */
package com.galvonex.contact.navorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Browsing the organisation (from the Contacts tab, against the stand-in server and its
 * stubs/server/company.json): the root lists its departments, and a tapped department its members
 * with their jobs, its leader apart, whose profile opens from there with his phone and e-mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class OrganStructureActivityTest {

    private JobServer server;
    /**
     * An external process, so it must be destroyed explicitly; tearDown does that first.
     */
    private Process standIn;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        standIn = JobServer.startStandIn();
    }

    @After
    public void tearDown() throws Exception {
        standIn.destroy();
        // Finishes the home activity's static instance before the server shuts down.
        HomeMainFragmentActivity.finishInstance();
        server.shutdown();
    }

    /**
     * Each of up to 300 rounds runs 20 ms of main-looper time, checks the condition, then sleeps
     * 10 ms of real time so background threads can answer. That makes about 6 s of looper time at
     * most. It returns false instead of throwing, so callers assert with their own message.
     */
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

    /**
     * Walks the tree depth first and appends the text of each TextView that is visible itself,
     * EditTexts and Buttons included; out is returned to allow chaining.
     */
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
            // Every position is bound into a newly created holder, so rows lists the rows that are
            // off screen as well as the ones laid out.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            texts(holder.itemView, out);
        }
        return out;
    }

    @Test
    public void rootListsItsDepartmentsAndADepartmentItsPeople() throws Exception {
        OrganStructureActivity org = Robolectric.buildActivity(OrganStructureActivity.class,
                server.fromTab(MenuType.CONTACTS, R.id.navOrgMenu, OrganStructureActivity.class)).setup().get();
        final RecyclerView list = org.findViewById(R.id.mOrganListview);
        // The list's current rows are the failure message if the three root departments never
        // arrive.
        assertTrue(rows(list).toString(), await(() -> rows(list).containsAll(Arrays.asList("研发部", "市场部", "人事部"))));

        // Used only in the failure message below.
        List<String> laidOut = HomeTabs.shown(list);
        View department = null;
        // Searches the laid-out children rather than the adapter, because only a view that is
        // actually on screen can take a touch.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains("研发部")) {
                department = list.getChildAt(i);
            }
        }
        assertNotNull(laidOut + " " + list.getChildCount(), department);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point (5, 5) make a tap through the normal touch
        // path, not a direct performClick.
        department.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        department.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // The member's name and job arrive together once the department's page has loaded.
        boolean shown = await(() -> rows(list).containsAll(Arrays.asList("张三", "工程师")));
        assertTrue(rows(list).toString(), shown);
        // the organisation's header got its company's info: no request of the screens failed
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // its leader stands above them, on his own: a tap on him opens his profile, which lists his phone and e-mail
        assertTrue(await(() -> HomeTabs.shown(list).contains("李四")));
        assertTrue(HomeTabs.tapText(list, "李四"));
        // The leader's profile opens for a result, and its intent carries his user id u2.
        Intent profile = JobServer.nextStartedForResult(org, XTUserInfoFragmentNewActivity.class).intent;
        assertEquals("u2", profile.getStringExtra("userId"));
        RecyclerView card = Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class, profile).setup().get()
                .findViewById(R.id.user_info_listview);
        // The card is its own activity, built from that intent; its rows load after its request,
        // hence the await.
        assertTrue(await(() -> rows(card).containsAll(Arrays.asList("13800000001", "lisi@example.com"))));
    }
}
