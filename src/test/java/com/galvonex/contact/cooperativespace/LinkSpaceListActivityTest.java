package com.galvonex.contact.cooperativespace;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.contact.cooperativespace.activitys.LinkSpaceListActivity;
import com.galvonex.contact.navorg.OrganStructureActivityTest;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 36 (linked spaces) on the stand-in, after the login: the linked spaces 张三 is a member of, then a
 * search that finds one and one that finds none. The screen has no caller in the program: it is opened itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class LinkSpaceListActivityTest extends StandInSession {

    @Before
    public void setUp() throws Exception {
        job.logIn();
    }

    @Test
    public void mySpacesAreListedAndSearched() throws Exception {
        LinkSpaceListActivity spaces = Robolectric.buildActivity(LinkSpaceListActivity.class).setup().get();
        ListView list = spaces.findViewById(R.id.contact_linkspace_lv);
        JobServer.waitUntil(() -> rows(list).contains("渠道伙伴空间"));
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) spaces.findViewById(R.id.txtSearchedit)).setText("供应链");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(true, rows(list).contains("华东供应链协同空间"));
        ((EditText) spaces.findViewById(R.id.txtSearchedit)).setText("物流");
        TextView empty = spaces.findViewById(R.id.tv_empty_data);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(spaces.getString(R.string.contact_role_search_empty), empty.getText().toString());
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OrganStructureActivityTest.texts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }
}
