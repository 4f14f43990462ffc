/*
 * Each test logs in, opens the home screen and starts the person selector through
 * ContactNavigator.selectPersonForResult. It then waits for the linked-space entry to become
 * visible and clicks it to open EcoMainActivity. The first two tests check which spaces and
 * leagues are listed, and moving into a space and back out by back press or by the breadcrumb. The
 * others use spacesOpened(), which returns the ActivityController so that recreate() can rebuild
 * the screen as a turned phone would. The number of back stack entries in the support fragment
 * manager shows whether a space page is open: 0 means the list, 1 means one space.
 */
package com.galvonex.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.ecosystem.ui.main.EcoMainActivity;
import com.galvonex.ecosystem.ui.main.EcoMainFragment;
import com.galvonex.utils.ContactNavigator;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The partner ecosystem on the stand-in: the selector of a member of linked spaces shows their entry,
 * which lists 张三's linked spaces, under their title, and the leagues he is in, not those of others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class EcoMainJobTest extends StandInSession {

    @Test
    public void mySpacesAndLeaguesAreListed() throws Exception {
        // logIn() gives the intent that the home activity is built from.
        HomeMainFragmentActivity home = org.robolectric.Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        ContactNavigator.selectPersonForResult(home, true, 1);
        PersonContactsSelectActivity selector = HomeTabs.opened(home, PersonContactsSelectActivity.class);
        View entry = selector.findViewById(R.id.ll_linkspace_root);
        // The entry starts hidden, so the test waits for it to become visible before clicking.
        JobServer.waitUntil(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();

        EcoMainActivity eco = HomeTabs.opened(selector, EcoMainActivity.class);
        // the leagues and the spaces come in apart
        JobServer.waitUntil(() -> eco.findViewById(R.id.eco_fm_child_rv) != null
                && HomeTabs.shown(eco.findViewById(R.id.eco_fm_child_rv)).containsAll(Arrays.asList("长三角产业联盟", "华东供应链协同空间")));
        RecyclerView list = eco.findViewById(R.id.eco_fm_child_rv);
        assertTrue(HomeTabs.shown(list).contains("华东供应链协同空间"));
        assertTrue(HomeTabs.shown(list).contains("渠道伙伴空间"));
        // the space my company leads is marked as the main enterprise's
        assertTrue(HomeTabs.shown(list).toString(), HomeTabs.shown(list).containsAll(Arrays.asList("空间", "主企业")));
        // A league the user is not in must not be listed.
        assertFalse(HomeTabs.shown(list).contains("智能制造生态圈"));
    }

    @Test
    public void theBreadcrumbsRootClosesASpaceOpenedASecondTime() throws Exception {
        HomeMainFragmentActivity home = org.robolectric.Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        ContactNavigator.selectPersonForResult(home, true, 1);
        PersonContactsSelectActivity selector = HomeTabs.opened(home, PersonContactsSelectActivity.class);
        View entry = selector.findViewById(R.id.ll_linkspace_root);
        JobServer.waitUntil(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        EcoMainActivity eco = HomeTabs.opened(selector, EcoMainActivity.class);
        JobServer.waitUntil(() -> eco.findViewById(R.id.eco_fm_child_rv) != null
                && HomeTabs.shown(eco.findViewById(R.id.eco_fm_child_rv)).contains("华东供应链协同空间"));
        RecyclerView list = eco.findViewById(R.id.eco_fm_child_rv);

        // my company's space is opened, left with back, and opened again
        assertTrue(HomeTabs.tapText(list, "华东供应链协同空间"));
        // Opening a space pushes exactly one back stack entry, and the back press pops it to 0.
        JobServer.waitUntil(() -> eco.getSupportFragmentManager().getBackStackEntryCount() == 1);
        eco.onBackPressed();
        JobServer.waitUntil(() -> eco.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // The space is opened a second time, because the breadcrumb's root is checked on a space
        // opened again.
        assertTrue(HomeTabs.tapText(list, "华东供应链协同空间"));
        JobServer.waitUntil(() -> eco.getSupportFragmentManager().getBackStackEntryCount() == 1);

        // the breadcrumb's root leads back to the list of spaces and leagues
        RecyclerView breadcrumb = eco.findViewById(R.id.eco_act_main_rv_navigation);
        // Scrolling to position 0 brings the root crumb among the rows that shown() reads before
        // the tap.
        breadcrumb.scrollToPosition(0);
        HomeTabs.shown(breadcrumb);
        assertTrue(HomeTabs.tapText(breadcrumb, "空间"));
        // Tapping the root hides the breadcrumb and empties the back stack.
        JobServer.waitUntil(() -> breadcrumb.getVisibility() == View.GONE
                && eco.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void aTurnedPhoneListsEachSpaceOnce() throws Exception {
        org.robolectric.android.controller.ActivityController<EcoMainActivity> eco = spacesOpened();

        // the phone is turned: the screen is made anew, and lists each space and league once
        eco.recreate();
        // Both list requests are passed to JobServer.answered before the rebuilt list is read.
        JobServer.answered("/getSpaceList", "/listByUser");
        List<String> shown = HomeTabs.shown(eco.get().findViewById(R.id.eco_fm_child_rv));
        // Counting occurrences catches a space listed twice after the rebuild, which a check for
        // containment would miss.
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "华东供应链协同空间"));
    }

    @Test
    public void anOpenedSpaceOutlivesATurnedPhone() throws Exception {
        org.robolectric.android.controller.ActivityController<EcoMainActivity> eco = spacesOpened();
        assertTrue(HomeTabs.tapText(eco.get().findViewById(R.id.eco_fm_child_rv), "华东供应链协同空间"));
        JobServer.waitUntil(() -> eco.get().getSupportFragmentManager().getBackStackEntryCount() == 1);

        // the phone is turned with the space open: the space's page is made anew and keeps its space
        eco.recreate();
        // The check is at least 1 rather than exactly 1, so it only demands that the restored back
        // stack still holds the space.
        assertTrue(eco.get().getSupportFragmentManager().getBackStackEntryCount() >= 1);
    }

    @Test
    public void aTurnedPhoneWithASpaceOpenKeepsOneListAndItsBreadcrumb() throws Exception {
        org.robolectric.android.controller.ActivityController<EcoMainActivity> eco = spacesOpened();
        assertTrue(HomeTabs.tapText(eco.get().findViewById(R.id.eco_fm_child_rv), "华东供应链协同空间"));
        JobServer.waitUntil(() -> eco.get().getSupportFragmentManager().getBackStackEntryCount() == 1);

        // the restored screen holds one list of spaces, and a breadcrumb entry for each level open
        eco.recreate();
        JobServer.waitUntil(() -> true);
        androidx.fragment.app.FragmentManager fragments = eco.get().getSupportFragmentManager();
        // Exactly one EcoMainFragment may be attached after restore; a second one would mean a
        // duplicated list.
        assertEquals(1, fragments.getFragments().stream().filter(f -> f instanceof EcoMainFragment).count());
        RecyclerView breadcrumb = eco.get().findViewById(R.id.eco_act_main_rv_navigation);
        // The breadcrumb has one item per back stack entry plus the root, so with one space open
        // it has 2 items.
        assertEquals(fragments.getBackStackEntryCount() + 1, breadcrumb.getAdapter().getItemCount());
    }

    /**
     * Returns the controller rather than the activity, so callers can recreate() it and then use
     * get() to reach the new instance.
     */
    private org.robolectric.android.controller.ActivityController<EcoMainActivity> spacesOpened() throws Exception {
        HomeMainFragmentActivity home = org.robolectric.Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        ContactNavigator.selectPersonForResult(home, true, 1);
        PersonContactsSelectActivity selector = HomeTabs.opened(home, PersonContactsSelectActivity.class);
        View entry = selector.findViewById(R.id.ll_linkspace_root);
        JobServer.waitUntil(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        org.robolectric.android.controller.ActivityController<EcoMainActivity> eco = org.robolectric.Robolectric.buildActivity(
                EcoMainActivity.class, JobServer.nextStarted(selector, EcoMainActivity.class)).setup();
        JobServer.waitUntil(() -> HomeTabs.shown(eco.get().findViewById(R.id.eco_fm_child_rv)).containsAll(Arrays.asList("长三角产业联盟", "华东供应链协同空间")));
        return eco;
    }
}
