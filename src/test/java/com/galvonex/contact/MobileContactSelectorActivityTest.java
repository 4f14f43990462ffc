/*
 * Exercises the phone contact screens in a logged-in StandInSession, with a content provider under
 * the contacts authority that returns two fixed rows. The selector can be opened from the outside
 * friends title bar or by a cloudhub route. Once the server answers, it must list only 李四. The
 * local contact screen lists both names and narrows them by its search box. Picking and confirming
 * opens a chat with the expected userId. Lists are read by building every adapter row.
 */
package com.galvonex.contact;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.im.chat.ui.ChatActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.QueryOnlyProvider;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.dao.DatabaseManager;
import com.melvenix.android.ui.activity.ExtraFriednLoacalContactActivity;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.SchemeRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Picking from phone contacts (as adding an external friend opens it, on the stand-in): the selector uploads the
 * phone's contacts, and those that are people of the company come down from the server and are listed by their names
 * in the address book; opened by its route, one picked and 确定 opens the chat with him as an outside contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MobileContactSelectorActivityTest extends StandInSession {

    /** The phone's address book: 李四, a colleague, and 孙八, who is not one. */
    public static class AddressBook extends QueryOnlyProvider {
        /**
         * Every query gets the same two rows whatever its uri, projection, selection or order, so
         * any filtering seen on screen is not done by this provider.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"display_name", "data1", "contact_id", "phonebook_label"});
            rows.addRow(new Object[]{"李四", "13800000001", 1, "L"});
            rows.addRow(new Object[]{"孙八", "13900000009", 2, "S"});
            return rows;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Registered under ContactsContract.AUTHORITY so that the screens' contact queries reach
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        DatabaseManager.getInstance().reset(); // the phone contacts' store outlives a test, as the app's data outlives a login
    }

    /**
     * Builds every adapter row with getView and gathers its texts, so rows are read without
     * layout, whether or not they would fit on the screen.
     */
    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), out);
        }
        return out;
    }

    @Test
    public void phoneContactsWhoAreColleaguesAreListedByTheirNames() throws Exception {
        job.logIn();
        OutSideFriendsActivity friends = Robolectric.buildActivity(OutSideFriendsActivity.class).setup().get();
        friends.getTitleBar().getTopRightBtn().performClick();
        MobileContactSelectorActivity selector = HomeTabs.opened(friends, MobileContactSelectorActivity.class);
        ListView list = selector.findViewById(R.id.lv_cloudhub_all);
        // The upload and the server's answer arrive asynchronously, so the test polls until the
        // name appears rather than asserting at once.
        JobServer.waitUntil(() -> shown(list).contains("李四"));
        // 孙八 is in the address book too, so his absence shows the list holds only names the server
        // sent back.
        assertFalse(shown(list).contains("孙八"));
    }

    @Test
    public void thePhoneContactsRowListsTheWholeAddressBook() throws Exception {
        job.logIn();
        OutSideFriendsActivity friends = Robolectric.buildActivity(OutSideFriendsActivity.class).setup().get();
        friends.findViewById(R.id.ll_editmodel_to_mobile_contacts).performClick();
        ExtraFriednLoacalContactActivity local = HomeTabs.opened(friends, ExtraFriednLoacalContactActivity.class);
        ListView list = local.findViewById(R.id.invite_local_contact_listview);
        // This screen lists the whole address book, so both names must appear.
        JobServer.waitUntil(() -> shown(list).contains("李四") && shown(list).contains("孙八"));
        ((EditText) local.findViewById(R.id.txtSearchedit)).setText("孙");
        // The provider still returns both rows, so dropping 李四 shows that the narrowing by the
        // typed text is not done by its query.
        JobServer.waitUntil(() -> !shown(list).contains("李四") && shown(list).contains("孙八"));
    }

    @Test
    public void aPickedPhoneContactIsConfirmedAndHisChatOpens() throws Exception {
        job.logIn();
        FragmentActivity app = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The route alone opens the selector, with no friends screen involved.
        SchemeRouter.handleScheme(app, "cloudhub://mobile/select/data/back", null);
        MobileContactSelectorActivity selector = HomeTabs.opened(app, MobileContactSelectorActivity.class);
        ListView list = selector.findViewById(R.id.lv_cloudhub_all);
        JobServer.waitUntil(() -> shown(list).contains("李四"));
        // This is the first row after the list headers, since performItemClick positions count the
        // headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        selector.findViewById(R.id.confirm_btn).performClick();
        // The chat intent must carry the userId that the server gave the picked contact.
        assertEquals("u2_ext", JobServer.nextStarted(selector, ChatActivity.class).getStringExtra("userId"));
    }

    @Test
    public void aClosedSelectorNoLongerListensForGroupInvites() throws Exception {
        job.logIn();
        ActivityController<MobileContactSelectorActivity> screen =
                Robolectric.buildActivity(MobileContactSelectorActivity.class).setup();
        // This is the screen's own receiver field, compared by identity with the receivers
        // registered for the invite action.
        BroadcastReceiver receiver = screen.get().inviteGroupReceiver;
        Intent invite = new Intent("com.galvonex.share.invitejoingroup");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(invite).contains(receiver));
        screen.get().onBackPressed();
        // onBackPressed alone does not run the destroy callbacks in Robolectric, so the controller
        // runs the rest of the lifecycle before the receiver check.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(invite).contains(receiver));
    }
}
