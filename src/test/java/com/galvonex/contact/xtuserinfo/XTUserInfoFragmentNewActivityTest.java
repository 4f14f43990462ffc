/*
 * Checks the person card shown by XTUserInfoFragmentNewActivity. setUp starts a JobServer with
 * canned answers for getPersonsByIds, viewColleaguePhone and getextpersonsbyextids. With these,
 * the card for "p9" first shows a masked number and gets the full number only on request. Tests
 * that go through the partner list or the org chart also start a separate process with
 * JobServer.startStandIn and destroy it in a finally block. open() builds a card from a userId
 * extra and returns its list. Dialling is checked by reading started intents from the
 * application's shadow until an ACTION_DIAL intent with the expected tel: URI appears.
 */
package com.galvonex.contact.xtuserinfo;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static com.galvonex.contact.navorg.OrganStructureActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.extfriends.ExtraFriendRecommendActivity;
import com.galvonex.contact.extfriends.ExtraFriendRecommendJobTest;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.navorg.OrganStructureActivityTest;
import com.galvonex.im.ImJobs;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A colleague's or an external friend's card: the card asks the server for the person, keeps the answer in the
 * local person store and shows the name; a masked number is asked for in full and dialled, from the call sheet or its row. On the
 * stand-in, a partner's card from the new partners accepts his request (接受) or invites him (加为外部好友).
 */
@RunWith(RobolectricTestRunner.class)
public class XTUserInfoFragmentNewActivityTest {

    /**
     * A new server is started for each test and shut down after it, so recorded requests and
     * answers never carry over between tests.
     */
    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        // p9 has a masked defaultPhone, hideType "partHide" and one contact row of type P with the
        // same masked value; only the viewColleaguePhone answer holds the full number.
        server.answers.put("/openaccess/contacts/getPersonsByIds", "{\"success\":true,\"data\":[{\"id\":\"p9\",\"name\":\"李四\","
                + "\"status\":3,\"jobTitle\":\"经理\",\"defaultPhone\":\"138****5678\",\"hideType\":\"partHide\","
                + "\"contact\":[{\"name\":\"手机\",\"type\":\"P\",\"value\":\"138****5678\"}]}]}");
        server.answers.put("/openaccess/contacts/viewColleaguePhone", "{\"success\":true,\"data\":{\"phone\":\"13812345678\"}}");
        server.answers.put("/openaccess/extcontact/getextpersonsbyextids", "{\"success\":true,\"data\":[{\"id\":\"w5_ext\","
                + "\"name\":\"王五\",\"status\":3,\"wbUserId\":\"w5\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        // This runs in @After, so the server stops even when a test fails.
        server.shutdown();
    }

    private RecyclerView open(String userId) {
        // The userId extra is the card's only input; setup() drives the activity to resumed, so
        // its server request starts at once.
        return Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XTUserInfoFragmentNewActivity.class)
                        .putExtra("userId", userId)).setup().get().findViewById(R.id.user_info_listview);
    }

    @Test
    public void colleagueCardLoadsThePersonStoresAndShowsTheName() throws Exception {
        final RecyclerView list = open("p9");

        // The server's request log is the failure message, so a missing store shows what the card
        // actually asked for.
        assertTrue(server.requests.toString(), await(() -> PersonCacheHelper.getInstance().getPersonDetail("p9") != null));
        assertEquals("李四", PersonCacheHelper.getInstance().getPersonDetail("p9").name);
        assertTrue(await(() -> rows(list).contains("李四")));
        assertNotNull(server.bodyWith("", "p9"));
    }

    /** 张三 on the stand-in: the Contacts tab's new partners, and a tap on the partner's row; his card, once it shows him. */
    private View partnersCard(String name) throws Exception {
        // fromTab goes to the Contacts tab, taps the recommends item and returns the intent it
        // started for ExtraFriendRecommendActivity.
        Intent open = server.fromTab(MenuType.CONTACTS, R.id.ll_item_show_recommends, ExtraFriendRecommendActivity.class);
        ExtraFriendRecommendActivity partners = Robolectric.buildActivity(ExtraFriendRecommendActivity.class, open).setup().get();
        ListView list = ExtraFriendRecommendJobTest.listOf(partners);
        // Each row is rendered with getView and its texts searched; there is no break, so every
        // row that holds the name gets clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (OrganStructureActivityTest.texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).contains(name)) {
                list.performItemClick(null, i, i);
            }
        }
        Intent card = JobServer.nextStartedForResult(partners, XTUserInfoFragmentNewActivity.class).intent;
        XTUserInfoFragmentNewActivity his = Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class, card).setup().get();
        // The card is returned only once its list shows the name, which means the person has
        // loaded.
        JobServer.waitUntil(() -> rows(his.findViewById(R.id.user_info_listview)).contains(name));
        // The decor view is returned so callers can reach both the list and the bottom bar.
        return his.getWindow().getDecorView();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void partnerWhoAskedMeIsAcceptedOnHisCard() throws Exception {
        // Destroying the process in finally stops it even when an assertion fails.
        Process standIn = JobServer.startStandIn();
        try {
            // 郑十一 asked 张三: his card offers 接受, which makes him 张三's contact, so his phone shows and 接受 goes
            View card = partnersCard("郑十一");
            // waitUntil keeps retrying tapText until the 接受 button exists and has been tapped.
            JobServer.waitUntil(() -> HomeTabs.tapText(card, "接受"));
            JobServer.waitUntil(() -> rows(card.findViewById(R.id.user_info_listview)).contains("13900000004"));
            // Once the request is accepted, findText finds no 接受 button any more.
            assertNull(ImJobs.findText(card, "接受"));
        } finally {
            standIn.destroy();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void partnerIsInvitedFromHisCard() throws Exception {
        Process standIn = JobServer.startStandIn();
        try {
            // 孙八 is no contact of 张三: 加为外部好友 asks whether he may be added, then invites him
            JobServer.waitUntil(() -> HomeTabs.tapText(partnersCard("孙八"), "加为外部好友"));
            JobServer.waitUntil(() -> "已向1人发送邀请".equals(ShadowToast.getTextOfLatestToast()));
            // The separate process's output must show the canAdd request, which is the check made
            // before the invite.
            assertTrue(JobServer.standInOutput().contains("/openaccess/extcontact/canAdd"));
        } finally {
            standIn.destroy();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void colleagueWithFourContactRowsShowsThreeAndTheMarkThatShowsAll() throws Exception {
        Process standIn = JobServer.startStandIn();
        try {
            // 张三: Contacts, 组织架构, 研发部, then its leader 李四, who has two phones and two e-mails on the stand-in
            OrganStructureActivity org = Robolectric.buildActivity(OrganStructureActivity.class,
                    server.fromTab(MenuType.CONTACTS, R.id.navOrgMenu, OrganStructureActivity.class)).setup().get();
            RecyclerView departments = org.findViewById(R.id.mOrganListview);
            // touchRow is retried until the department row is there, and the tap opens that
            // department.
            JobServer.waitUntil(() -> HomeTabs.touchRow(departments, "研发部"));
            JobServer.waitUntil(() -> HomeTabs.shown(departments).contains("李四"));
            assertTrue(HomeTabs.tapText(departments, "李四"));
            RecyclerView list = Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class,
                    JobServer.nextStartedForResult(org, XTUserInfoFragmentNewActivity.class).intent).setup().get()
                    .findViewById(R.id.user_info_listview);
            // Three of the four contact rows show: both phones, the second formatted with spaces,
            // and the first e-mail.
            JobServer.waitUntil(() -> HomeTabs.shown(list).containsAll(Arrays.asList("13800000001", "139 2222 3333", "lisi@example.com")));
            assertFalse(HomeTabs.shown(list).contains("lisi.work@example.com"));

            // the third row's open mark: a finger on it shows the fourth row, which carries the close mark
            assertTrue("no open mark: " + HomeTabs.shown(list), HomeTabs.tapPicture(list.findContainingItemView(ImJobs.findText(list, "lisi@example.com")), R.drawable.user_info_open_img));
            JobServer.waitUntil(() -> HomeTabs.shown(list).contains("lisi.work@example.com"));
            // After expanding, the close mark sits on the newly shown fourth row.
            assertTrue(HomeTabs.tapPicture(list.findContainingItemView(ImJobs.findText(list, "lisi.work@example.com")), R.drawable.user_info_close_img));
        } finally {
            standIn.destroy();
        }
    }

    private void assertDialled(String number) throws Exception {
        assertTrue(server.requests.toString(), await(() -> {
            // getNextStartedActivity removes each intent it returns, so every poll looks at the
            // next started activity and skips past any that are not dials.
            Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return dial != null && Intent.ACTION_DIAL.equals(dial.getAction())
                    && ("tel:" + number).equals(dial.getDataString());
        }));
    }

    @Test
    public void callSheetDialsTheRevealedNumber() throws Exception {
        final RecyclerView list = open("p9");
        assertTrue(await(() -> rows(list).contains("李四")));

        // 联系TA is the bottom bar's call button, no loose line of the card
        String contact = RuntimeEnvironment.getApplication().getString(R.string.contact_xtuserinfo_bottom_contact_ta);
        // The label's parent is voip_btn, which places 联系TA in the bottom bar rather than in the
        // list.
        assertEquals(R.id.voip_btn, ((View) ImJobs.findText(list.getRootView(), contact).getParent()).getId());
        assertTrue(HomeTabs.tapText(list.getRootView(), contact));
        // Idling the main looper lets the sheet the tap posted show up before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.gf_dialog_action_rv);
        assertTrue(HomeTabs.shown(sheet).toString(), HomeTabs.tapText(sheet, RuntimeEnvironment.getApplication()
                .getString(R.string.contact_xtuserinfo_bottom_freecall_no_free)));

        assertDialled("13812345678");
        // The reveal request must name p9 as viewPersonId.
        assertNotNull(server.bodyWith("viewColleaguePhone", "\"viewPersonId\":\"p9\""));
    }

    @Test
    public void maskedPhoneRowRevealsAndDialsTheNumber() throws Exception {
        final RecyclerView list = open("p9");
        assertTrue(await(() -> rows(list).contains("138****5678")));

        RecyclerView.Adapter adapter = list.getAdapter();
        // Each position gets its own holder, created and bound by hand, so a row that is not laid
        // out is reached too; the first holder with the masked number is clicked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            if (OrganStructureActivityTest.texts(holder.itemView, new ArrayList<>()).contains("138****5678")) {
                holder.itemView.performClick();
                break;
            }
        }

        assertDialled("13812345678");
        // After the reveal, the row shows the full number in place of the masked one.
        assertTrue(await(() -> rows(list).contains("13812345678")));
    }
}
