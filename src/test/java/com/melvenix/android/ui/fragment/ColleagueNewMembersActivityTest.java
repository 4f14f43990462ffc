package com.melvenix.android.ui.fragment;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.b.ActivePersonFilter;
import com.dornemex.eas.eclite.cache.Cache;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.data.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 42 (new colleagues, on the stand-in): the colleagues that the login brings into the store and who became
 * active after the time the list was last seen are listed. No screen of the app opens this one (only its adapter
 * names it), so it is opened here after the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class ColleagueNewMembersActivityTest extends StandInSession {

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    @Test
    public void colleaguesActiveSinceTheListWasSeenAreListed() throws Exception {
        job.logIn();
        JobServer.waitUntil(() -> Cache.getPersonDetail("u4") != null);
        // the list was last seen on 1 May
        AppPrefs.setContactLatestTime(EmpAccountManager.getInstance().getString3("switch_company_current"),
                ActivePersonFilter.getInstance().parseTime("2024-05-01 00:00:00"));

        ColleagueNewMembersActivity screen = Robolectric.buildActivity(ColleagueNewMembersActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.org_last_listview);
        JobServer.waitUntil(() -> shown(list).contains("赵六"));
        assertFalse(shown(list).contains("王五"));
    }
}
