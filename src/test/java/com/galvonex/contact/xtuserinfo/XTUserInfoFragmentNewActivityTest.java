package com.galvonex.contact.xtuserinfo;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static com.galvonex.contact.navorg.OrganStructureActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.navorg.OrganStructureActivityTest;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Jobs 30 and 34 (a colleague's or an external friend's card): the card asks the server for the person, keeps the answer in the
 * local person store and shows the name; a masked number is asked for in full and dialled, from the call sheet or its row.
 */
@RunWith(RobolectricTestRunner.class)
public class XTUserInfoFragmentNewActivityTest {

    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        server.answers.put("/openaccess/contacts/getPersonsByIds", "{\"success\":true,\"data\":[{\"id\":\"p9\",\"name\":\"李四\","
                + "\"status\":3,\"jobTitle\":\"经理\",\"defaultPhone\":\"138****5678\",\"hideType\":\"partHide\","
                + "\"contact\":[{\"name\":\"手机\",\"type\":\"P\",\"value\":\"138****5678\"}]}]}");
        server.answers.put("/openaccess/contacts/viewColleaguePhone", "{\"success\":true,\"data\":{\"phone\":\"13812345678\"}}");
        server.answers.put("/openaccess/extcontact/getextpersonsbyextids", "{\"success\":true,\"data\":[{\"id\":\"w5_ext\","
                + "\"name\":\"王五\",\"status\":3,\"wbUserId\":\"w5\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecyclerView open(String userId) {
        return Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XTUserInfoFragmentNewActivity.class)
                        .putExtra("userId", userId)).setup().get().findViewById(R.id.user_info_listview);
    }

    @Test
    public void colleagueCardLoadsThePersonStoresAndShowsTheName() throws Exception {
        final RecyclerView list = open("p9");

        assertTrue(server.requests.toString(), await(() -> PersonCacheHelper.getInstance().getPersonDetail("p9") != null));
        assertEquals("李四", PersonCacheHelper.getInstance().getPersonDetail("p9").name);
        assertTrue(await(() -> rows(list).contains("李四")));
        assertNotNull(server.bodyWith("", "p9"));
    }

    @Test
    public void externalFriendCardShowsTheFriendFromTheExternalEndpoint() throws Exception {
        final RecyclerView list = open("w5_ext");

        assertTrue(server.requests.toString(), await(() -> rows(list).contains("王五")));
        assertNotNull(server.requestTo("/openaccess/extcontact/getextpersonsbyextids"));
        // not yet a friend: the card offers to add him, which first asks whether he may be added
        assertTrue(await(() -> HomeTabs.tapText(list.getRootView(), list.getContext().getString(R.string.contact_add_extfriend))));
        assertTrue(await(() -> server.bodyWith("canAdd", "") != null));
    }

    @Test
    public void externalPersonsInvitationIsAcceptedFromTheCard() throws Exception {
        server.answers.put("/openaccess/extcontact/getExtUserAcceptDetail", "{\"success\":true,\"data\":{\"status\":2}}");
        server.answers.put("/openaccess/extcontact/acceptExtUser", "{\"success\":true}");
        final RecyclerView list = open("w5_ext");

        assertTrue(await(() -> HomeTabs.tapText(list.getRootView(), list.getContext().getString(R.string.accept))));
        assertTrue(await(() -> server.bodyWith("acceptExtUser", "\"userId\":\"w5\"") != null));
    }

    private void assertDialled(String number) throws Exception {
        assertTrue(server.requests.toString(), await(() -> {
            Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return dial != null && Intent.ACTION_DIAL.equals(dial.getAction())
                    && ("tel:" + number).equals(dial.getDataString());
        }));
    }

    @Test
    public void callSheetDialsTheRevealedNumber() throws Exception {
        final RecyclerView list = open("p9");
        assertTrue(await(() -> rows(list).contains("李四")));

        list.getRootView().findViewById(R.id.voip_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.gf_dialog_action_rv);
        assertTrue(HomeTabs.shown(sheet).toString(), HomeTabs.tapText(sheet, RuntimeEnvironment.getApplication()
                .getString(R.string.contact_xtuserinfo_bottom_freecall_no_free)));

        assertDialled("13812345678");
        assertNotNull(server.bodyWith("viewColleaguePhone", "\"viewPersonId\":\"p9\""));
    }

    @Test
    public void maskedPhoneRowRevealsAndDialsTheNumber() throws Exception {
        final RecyclerView list = open("p9");
        assertTrue(await(() -> rows(list).contains("138****5678")));

        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            if (OrganStructureActivityTest.texts(holder.itemView, new ArrayList<>()).contains("138****5678")) {
                holder.itemView.performClick();
                break;
            }
        }

        assertDialled("13812345678");
        assertTrue(await(() -> rows(list).contains("13812345678")));
    }
}
