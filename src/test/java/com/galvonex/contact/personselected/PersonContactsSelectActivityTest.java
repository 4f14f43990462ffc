package com.galvonex.contact.personselected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.group.contactselect.GroupContactSelector;
import com.galvonex.im.ImJobs;
import com.galvonex.utils.ContactNavigator;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ObjectHolder2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The shared person selector against the stand-in, from the login: the organisation page in select mode
 * lists the departments, a department's person is picked and handed back through the selector; a group's picker offers
 * the organisation and finds a colleague by the search row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class PersonContactsSelectActivityTest extends StandInSession {

    /** A finger works the phone: the picker's list selects no colleague and opens at its top, where its header stands. */
    @Before
    public void touch() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    @Override
    public void endTheSession() throws Exception {
        server.destroy();
        ImJobs.close(job);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aColleagueOfTheOrganisationIsPicked() throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        ContactNavigator.selectPersonForResult(home, true, 1);
        PersonContactsSelectActivity selector = HomeTabs.opened(home, PersonContactsSelectActivity.class);
        assertTrue(HomeTabs.tapText(selector.getWindow().getDecorView(), selector.getString(R.string.colleague_fragment_navOrg)));
        OrganStructureActivity org = HomeTabs.opened(selector, OrganStructureActivity.class);
        RecyclerView list = org.findViewById(R.id.mOrganListview);
        JobServer.waitUntil(() -> HomeTabs.shown(list).contains("市场部"));
        // a touch while the list still lays out its rows is lost: touched again until the department opens
        JobServer.waitUntil(() -> HomeTabs.shown(list).contains("王五") || HomeTabs.touchRow(list, "市场部") && false);
        assertTrue(HomeTabs.tapText(list, "王五"));
        // the confirm counts the one picked, in closed brackets
        assertTrue(HomeTabs.tapText(org.getWindow().getDecorView(), "确定(1人)"));

        assertEquals(Activity.RESULT_OK, shadowOf(org).getResultCode());
        List<PersonDetail> chosen = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        assertTrue(chosen.toString(), chosen.stream().anyMatch(p -> "u3".equals(p.id)));
    }

    @Test
    public void aGroupsPickerOffersTheOrganisationOfItsColleagues() throws Exception {
        ImJobs.logIn(job, job.logIn());
        HomeMainFragmentActivity home = ImJobs.home;
        JobServer.waitUntil(() -> Cache.getPersonDetail("u4") != null && Cache.loadGroup("g1") != null);
        // the group's members' + (LookMemberViewModel) picks among the colleagues, the organisation offered when it has any
        GroupContactSelector.startSelectActivity(home, Cache.loadGroup("g1"), 1112, false);
        PersonContactsSelectActivity selector = HomeTabs.opened(home, PersonContactsSelectActivity.class);
        View page = selector.getWindow().getDecorView();
        JobServer.waitUntil(() -> ImJobs.findText(page, selector.getString(R.string.colleague_fragment_navOrg)) != null);
        // the search row opens the search box, where a colleague is found by name
        assertTrue(HomeTabs.tapText(page, selector.getString(R.string.select_person_search_hint)));
        EditText search = selector.findViewById(R.id.txtSearchedit);
        assertTrue(search.isShown());
        // the box opens emptied, which settles after half a second: the name is typed after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        search.setText("王五");
        JobServer.waitUntil(() -> {
            ImJobs.layOut(page);
            return ImJobs.findText(selector.findViewById(R.id.person_select_list_view), "王五") != null;
        });
    }

    @Test
    public void theSearchClearIconEmptiesTheBoxAndTheSearchStaysOpen() throws Exception {
        ImJobs.logIn(job, job.logIn());
        HomeMainFragmentActivity home = ImJobs.home;
        JobServer.waitUntil(() -> Cache.getPersonDetail("u4") != null && Cache.loadGroup("g1") != null);
        GroupContactSelector.startSelectActivity(home, Cache.loadGroup("g1"), 1112, false);
        PersonContactsSelectActivity selector = HomeTabs.opened(home, PersonContactsSelectActivity.class);
        View page = selector.getWindow().getDecorView();
        JobServer.waitUntil(() -> ImJobs.findText(page, selector.getString(R.string.select_person_search_hint)) != null);
        assertTrue(HomeTabs.tapText(page, selector.getString(R.string.select_person_search_hint)));
        EditText search = selector.findViewById(R.id.txtSearchedit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        search.setText("王五");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ImJobs.layOut(page);
        HomeTabs.tapWhereShown(selector.findViewById(R.id.search_header_clear));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", search.getText().toString());
        assertTrue(search.isShown());
    }
}
