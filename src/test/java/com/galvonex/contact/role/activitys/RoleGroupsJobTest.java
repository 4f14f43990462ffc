/*
 * Runs the selectPersonsInRole bridge call from start to finish, using StandInSession's logged-in
 * job. The bridge starts RoleGroupsMainActivity for a result. The test builds that screen from the
 * captured intent and taps the first group. It then builds PersonContactRolesActivity from the
 * intent the group screen started, picks the first role and confirms. Each screen's result is then
 * handed back by hand to the screen that started it, innermost first, until the bridge writes a
 * script to the page. The script's embedded JSON must hold the picked persons.
 */
package com.galvonex.contact.role.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.web.core.DefaultWebBridge;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.util.ObjectHolder2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


/** A light app's selectPersonsInRole, on the stand-in: the company's role groups, a role's people picked, and handed back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class RoleGroupsJobTest extends StandInSession {

    @Test
    public void aRolesPeopleArePickedAndHandedToThePage() throws Exception {
        job.logIn();

        // The holder is a process-wide singleton, so it is emptied before the bridge runs and this
        // test starts with nothing in it.
        ObjectHolder2.getInstance().clear();
        // A plain Activity is enough to host the bridge, because the bridge only starts screens
        // from it and gets their results back.
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        JobServer.Page page = new JobServer.Page();
        DefaultWebBridge bridge = new DefaultWebBridge(web, page);
        // The command is colon-separated, so the JSON parameters are passed through Uri.encode to
        // keep their braces and quotes inside the last field; isMulti true allows more than one
        // person.
        bridge.parse("xuntong:selectPersonsInRole:6:" + Uri.encode("{\"isMulti\":true}"));
        // This returns both the intent and the request code the bridge used; the request code is
        // needed again when the result goes back to the bridge.
        ShadowActivity.IntentForResult select = JobServer.nextStartedForResult(web, RoleGroupsMainActivity.class);
        RoleGroupsMainActivity groups = Robolectric.buildActivity(RoleGroupsMainActivity.class, select.intent).setup().get();
        ListView groupList = groups.findViewById(R.id.mListView);
        // The groups arrive after a server answer, so the test polls until the adapter has at
        // least one row.
        JobServer.waitUntil(() -> groupList.getAdapter().getCount() > 0);
        // The position is getHeaderViewsCount(), which is the first real group after any header
        // views; with one header, the tap lands on position 1.
        groupList.performItemClick(null, groupList.getHeaderViewsCount(), 0);

        ShadowActivity.IntentForResult pick = JobServer.nextStartedForResult(groups, PersonContactRolesActivity.class);
        PersonContactRolesActivity roles = Robolectric.buildActivity(PersonContactRolesActivity.class, pick.intent).setup().get();
        ListView roleList = roles.findViewById(R.id.lv_roles);
        // The wait needs a row and also the first row's label to be the role with a count of 2, so
        // it does not click a half-filled list.
        JobServer.waitUntil(() -> roleList.getAdapter().getCount() > 0 && "出纳(2)".equals(roleList.getAdapter().getItem(0)));
        roleList.performItemClick(null, 0, 0);
        TextView confirm = roles.findViewById(R.id.confirm_btn);
        // The confirm label ends in "(2)" only once both people of the role are selected, so
        // clicking earlier could confirm an empty pick.
        JobServer.waitUntil(() -> confirm.getText().toString().endsWith("(2)"));
        confirm.performClick();
        // Results do not travel by themselves between activities built like this, so the role
        // screen's result code and intent are given to the group screen, which then sets its own
        // result.
        shadowOf(groups).receiveResult(pick.intent, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());
        // The group screen's result goes back to the bridge under the request code it started
        // with, as a real onActivityResult would.
        bridge.onActivityResult(select.requestCode, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());

        JobServer.waitUntil(() -> !page.scripts.isEmpty());
        String script = page.scripts.get(0);
        // The object is cut out between the first '{' and the last '}', which drops any call
        // wrapper around it; the picked people sit under data.persons.
        JSONArray persons = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1))
                .getJSONObject("data").getJSONArray("persons");
        assertEquals(2, persons.length());
        assertEquals("李四", persons.getJSONObject(0).getString("name"));
    }
}
