/*
 * Checks the linked-space list screen after each test logs in. The first test lists the spaces and
 * narrows them with the search box. The second test preselects one person through ObjectHolder2,
 * removes that person's chip and confirms. The third test reads the body of the list request that
 * the server recorded. The rows helper turns the adapter's rows into the texts they show, so the
 * tests can check content without a layout pass.
 */
package com.galvonex.contact.cooperativespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.cooperativespace.activitys.LinkSpaceListActivity;
import com.galvonex.contact.navorg.OrganStructureActivityTest;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.ObjectHolder2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Linked spaces on the stand-in, after the login: the linked spaces 张三 is a member of, then a
 * search that finds one and one that finds none. The screen has no caller in the program: it is opened itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class LinkSpaceListActivityTest extends StandInSession {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each screen is built with a logged-in session already in
        // place.
        job.logIn();
    }

    @Test
    public void mySpacesAreListedAndSearched() throws Exception {
        // setup() takes the activity through create, start and resume, so its list request has
        // already gone out when it returns.
        LinkSpaceListActivity spaces = Robolectric.buildActivity(LinkSpaceListActivity.class).setup().get();
        ListView list = spaces.findViewById(R.id.contact_linkspace_lv);
        // The list fills only after its request is answered, so the count is checked only once the
        // partner space row has arrived.
        JobServer.waitUntil(() -> rows(list).contains("渠道伙伴空间"));
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) spaces.findViewById(R.id.txtSearchedit)).setText("供应链");
        // Setting the text alone narrows the adapter, from 2 spaces to 1, with no further call.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(true, rows(list).contains("华东供应链协同空间"));
        ((EditText) spaces.findViewById(R.id.txtSearchedit)).setText("物流");
        // A word that matches no space leaves the empty-data view shown with the role-search empty
        // text.
        TextView empty = spaces.findViewById(R.id.tv_empty_data);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(spaces.getString(R.string.contact_role_search_empty), empty.getText().toString());
    }

    @Test
    public void theConfirmTakesTheSelectionEmptiedByItsChipWhenTheCallerAllowsIt() {
        // The preselected person is placed in ObjectHolder2 before the activity is built; the chip
        // at index 0 proves the screen read it on creation.
        PersonDetail picked = new PersonDetail();
        picked.id = "u3";
        picked.name = "王五";
        ObjectHolder2.getInstance().setObject(new ArrayList<>(Collections.singletonList(picked)));
        LinkSpaceListActivity spaces = Robolectric.buildActivity(LinkSpaceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LinkSpaceListActivity.class)
                        .putExtra("is_show_bottom_btn_selected_empty", true)).setup().get();
        HorizontalListView chips = spaces.findViewById(R.id.hlv_selected_person);
        // A tap on the first chip's avatar removes it, so the adapter count drops from 1 to 0.
        HomeTabs.tapWhereShown(chips.getChildAt(0).findViewById(R.id.iv_user_avatar));
        assertEquals(0, chips.getAdapter().getCount());
        // With the empty-selection extra set to true, the confirm still finishes the screen with
        // RESULT_OK although nothing is selected.
        HomeTabs.tapWhereShown(spaces.findViewById(R.id.confirm_btn));
        assertTrue(spaces.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(spaces).getResultCode());
    }

    @Test
    public void theListAsksForAllTheSpacesAtOnce() throws Exception {
        // Points the app's host at the recorded server, so the list request's body can be read
        // back.
        AppConfig.host = job.server.url("/").toString();
        Robolectric.buildActivity(LinkSpaceListActivity.class).setup();
        JobServer.waitUntil(() -> job.bodyOf("/api/linkspace/space/app/list") != null);
        String body = job.bodyOf("/api/linkspace/space/app/list");
        // Page 1 with size 10000 fetches every space in one request; the body doubles as the
        // failure message.
        assertTrue(body, body.contains("\"page\":1") && body.contains("\"size\":10000"));
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, and all its
            // visible texts are appended, so two rows give more than two strings.
            OrganStructureActivityTest.texts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }
}
