/*
 * Drives admin jobs through real screens under Robolectric, building each screen by hand from the
 * intent the previous one started and reading it back through JobServer. setUp starts a fresh
 * JobServer and a bare FragmentActivity that scheme routing starts screens from. Each test first
 * calls logInToStandIn or JobServer.startStandIn, and tearDown destroys that process. Server
 * replies arrive asynchronously, so every check on loaded data goes through JobServer.waitUntil
 * rather than a plain assert. Screens started for a result return nothing by themselves here, so
 * their results are handed back with onActivityResult or receiveResult.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.im.ImJobs;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.QueryOnlyProvider;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.InviteLocalContactFragment;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.SchemeRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The company admin's jobs against the stand-in server: certify the company, invite from the phone's contacts and by phone
 * from the Contacts tab's title, associate
 * another team, rename the company and add a sub-department from the organisation's management.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CompanyAdminJobsTest {

    /**
     * A new JobServer for every test, shut down in tearDown after the home screen is finished.
     */
    private JobServer job;
    /**
     * The process started by JobServer.startStandIn, kept so tearDown can destroy it; it stays
     * null if a test stops before that call returns.
     */
    private Process server;
    /**
     * Bare activity used only as the source for SchemeRouter, so the first screen of a job is read
     * from its started intents.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test never got as far as starting the process.
        if (server != null) {
            server.destroy();
        }
        // Run before the JobServer shuts down, so a home screen built by one test is not left
        // behind for the next.
        HomeMainFragmentActivity.finishInstance();
        job.shutdown();
    }

    /** Points the program at the stand-in server and logs in as its admin. */
    private void logInToStandIn() throws Exception {
        // Kept in the field before logging in, so tearDown can still destroy the process if the
        // login throws.
        server = JobServer.startStandIn();
        job.logIn();
    }

    /** Picks the picture from the gallery for the given upload box, and saves it turned in the photo filter. */
    private void attachPhoto(EnterpriseAuthInputActivity input, int box, File picture) throws Exception {
        // Drains the started-for-result queue, so the next intent read below is the gallery pick
        // started by this tap and not one left over from earlier steps.
        while (shadowOf(input).getNextStartedActivityForResult() != null) {
            // screens started earlier
        }
        // a second later, as a user taps: the screen ignores a start repeated within 900 ms
        Thread.sleep(1000);
        // The box opens a chooser dialog, and item 1 is taken as the gallery entry.
        input.findViewById(box).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The gallery is never run; its request code is reused below to answer it directly.
        ShadowActivity.IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
        // Hands the picture's file Uri back as the gallery result, after which the input screen
        // starts the photo filter for result.
        input.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult filter = shadowOf(input).getNextStartedActivityForResult();
        // Built from the intent the input screen started, so the filter works on the picture it
        // was handed.
        PhotoFilterActivity photo = Robolectric.buildActivity(PhotoFilterActivity.class, filter.intent).setup().get();
        photo.findViewById(R.id.ib_turn_right).performClick();
        photo.findViewById(R.id.img_save).performClick();
        // The filter's own result code and intent are forwarded, so the input screen receives the
        // turned, saved photo exactly as the filter produced it.
        input.onActivityResult(filter.requestCode, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    /**
     * Taps a selection row and takes the first item of the dialog it opens, which is enough to
     * fill a required choice.
     */
    private static void choose(View row) {
        row.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void theCompanyIsCertifiedWithItsPhotos() throws Exception {
        logInToStandIn();
        // The upload steps run with the camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A 40×30 JPEG in the cache directory serves as the one picture for all three upload
        // boxes.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The scheme starts the type list from host, and that is where the next intent is read.
        SchemeRouter.handleScheme(host, "cloudhub://enterpriseauth", null);
        EnterpriseAuthTypeActivity types = Robolectric.buildActivity(EnterpriseAuthTypeActivity.class,
                JobServer.nextStarted(host, EnterpriseAuthTypeActivity.class)).setup().get();
        ListView list = types.findViewById(R.id.listview);
        // Row 0 is built straight from the adapter, and its tappable ll_clicked child is the view
        // that gets clicked.
        View row = list.getAdapter().getView(0, null, list).findViewById(R.id.ll_clicked);
        TextView head = row.findViewById(R.id.tv_head);
        assertNotNull("the type's name lies inside the tappable row", head);
        row.performClick();

        EnterpriseAuthInputActivity input = Robolectric.buildActivity(EnterpriseAuthInputActivity.class,
                JobServer.nextStarted(types, EnterpriseAuthInputActivity.class)).setup().get();
        // et_name is only looked up once it exists, since the form may not be in the view tree
        // right after setup.
        JobServer.waitUntil(() -> input.findViewById(R.id.et_name) != null);
        ((EditText) input.findViewById(R.id.et_name)).setText("星河科技有限公司");
        ((EditText) input.findViewById(R.id.et_zzjg)).setText("星河科技");
        ((EditText) input.findViewById(R.id.et_company_organCode)).setText("91330100MA27XXXX0K");
        ((EditText) input.findViewById(R.id.et_fddbr)).setText("李四");
        // Industry and company size are both filled by taking the first choice.
        choose(input.findViewById(R.id.rl_hangye));
        choose(input.findViewById(R.id.rl_guimo));
        ((EditText) input.findViewById(R.id.tv_address)).setText("杭州市西湖区");
        // Both company photos go in before the first next, so the first page is complete when it
        // is submitted.
        attachPhoto(input, R.id.iv_uploaded, picture);
        attachPhoto(input, R.id.iv_uploaded_zzjg, picture);
        // The person page opens inside the same activity, which is why its fields are read from
        // input.
        input.findViewById(R.id.btn_next).performClick();

        ((EditText) input.findViewById(R.id.et_person_name)).setText("张三");
        ((EditText) input.findViewById(R.id.et_id_no)).setText("330106199001011234");
        // The person's photo is the third upload, made after the page change.
        attachPhoto(input, R.id.iv_person_uploaded, picture);
        // The second next submits the application, which ends with the screen finishing.
        input.findViewById(R.id.btn_next).performClick();

        // the server takes the application only with the photos it was sent
        JobServer.waitUntil(input::isFinishing);
    }

    /** The phone's contacts, as the contacts provider answers them. */
    public static class PhoneBook extends QueryOnlyProvider {
        /**
         * Ignores the uri, projection, selection and order, and returns the same two rows for
         * every query.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns named as the contacts provider names them, with data1 holding the number, so
            // the invite fragment can read the rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1", "contact_id", "phonebook_label"});
            cursor.addRow(new Object[]{"王五", "13900000001", 1L, "W"});
            cursor.addRow(new Object[]{"赵六", "13900000002", 2L, "Z"});
            return cursor;
        }
    }

    @Test
    public void aPhoneContactIsInvited() throws Exception {
        logInToStandIn();
        // Registered under the contacts authority, so the fragment's contact queries reach
        // PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        SchemeRouter.handleScheme(host, "cloudhub://invite", null);
        InviteColleagueActivity invite = Robolectric.buildActivity(InviteColleagueActivity.class,
                JobServer.nextStarted(host, InviteColleagueActivity.class)).setup().get();
        InviteLocalContactFragment contacts = (InviteLocalContactFragment) invite.getSupportFragmentManager()
                .findFragmentById(R.id.invite_colleague_way_ll_contact);
        ListAdapter rows = contacts.contactListView.getAdapter();
        // Three rows for two contacts, so position 0 is not a contact and position 1 is the first
        // one.
        JobServer.waitUntil(() -> rows.getCount() == 3);
        PhonePeople wang = (PhonePeople) rows.getItem(1);
        assertEquals("王五", wang.getName());
        rows.getView(1, null, contacts.contactListView).findViewById(R.id.invite_local_contact_add).performClick();
        // Waits on the same PhonePeople object read from the adapter, so the send must change that
        // item itself.
        JobServer.waitUntil(() -> wang.inviteStauts == PhonePeople.INVITE_STATUS_SENT);
    }

    @Test
    public void aColleagueIsInvitedByPhoneFromTheContactsTabsPicture() throws Exception {
        server = JobServer.startStandIn();
        // logIn returns the intent the home screen is built from.
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        // the Contacts tab's title shows one right button, its picture, which opens the invite screen
        View contacts = JobServer.tab(home, MenuType.CONTACTS);
        // The second right button is hidden, so the picture is the only right-hand button to tap.
        assertEquals(View.GONE, contacts.findViewById(R.id.titlebar_btn_second_right).getVisibility());
        assertTrue(HomeTabs.tapPicture(contacts, R.drawable.selector_nav_btn_dark_plus));
        InviteColleagueActivity invite = HomeTabs.opened(home, InviteColleagueActivity.class);
        View ways = invite.getWindow().getDecorView();
        // The question text shows once the invite ways are on screen, and only then is the phone
        // row tapped.
        JobServer.waitUntil(() -> ImJobs.findText(ways, invite.getString(R.string.invite_phone_question)) != null);
        assertTrue(HomeTabs.tapText(ways, invite.getString(R.string.invite_item_click_phone)));

        // before a send: the colleague's tip, the name's hint and the button's word
        InvitesPhoneNumberActivity phone = HomeTabs.opened(invite, InvitesPhoneNumberActivity.class);
        View page = phone.getWindow().getDecorView();
        EditText number = phone.findViewById(R.id.input_phone);
        EditText name = phone.findViewById(R.id.input_name);
        assertNotNull(ImJobs.findText(page, phone.getString(R.string.invites_colleague_content)));
        assertEquals(phone.getString(R.string.contact_input_nickname), name.getHint().toString());
        // an empty number is refused, once
        int toasts = ShadowToast.shownToastCount();
        assertTrue(HomeTabs.tapText(page, phone.getString(R.string.phone_people_invite)));
        // Runs the work posted to the main looper, so the toast is shown before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one more toast, so the empty number is refused once and not repeated.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(phone.getString(R.string.contact_error_invitenumber_input_empty), ShadowToast.getTextOfLatestToast());

        number.setText("13900000007");
        name.setText("周九");
        assertTrue(HomeTabs.tapText(page, phone.getString(R.string.phone_people_invite)));
        // Both conditions are needed: the number field is emptied and the short-link request has
        // reached the server process.
        JobServer.waitUntil(() -> number.length() == 0 && JobServer.standInOutput().contains("/snsapi/invite/getShortLink.json"));
        // after it: the fields emptied for the next one, the button still inviting
        assertEquals("", name.getText().toString());
        // The invite button still carries its own word after a send.
        assertNotNull(ImJobs.findText(page, phone.getString(R.string.phone_people_invite)));
    }

    @Test
    public void theInvitationsQrCodeSaysUntilWhenItIsValid() throws Exception {
        logInToStandIn();
        SchemeRouter.handleScheme(host, "cloudhub://invite", null);
        InviteColleagueActivity invite = Robolectric.buildActivity(InviteColleagueActivity.class,
                JobServer.nextStarted(host, InviteColleagueActivity.class)).setup().get();
        // The QR code way is found by its text and tapped.
        ImJobs.tap(ImJobs.findText(invite.getWindow().getDecorView(), invite.getString(R.string.invite_item_click_qrcode)));
        GroupQRCodeActivity qr = Robolectric.buildActivity(GroupQRCodeActivity.class,
                JobServer.nextStarted(invite, GroupQRCodeActivity.class)).setup().get();
        TextView until = qr.findViewById(R.id.tv_show_invalid_time);
        // The year is optional in the pattern, so the check does not depend on which year the
        // expiry falls in.
        JobServer.waitUntil(() -> until.getText().toString().matches("该二维码(\\d+年)?\\d+月\\d+日前有效"));
    }

    @Test
    public void anotherTeamIsAssociatedFromMyCompanies() throws Exception {
        // Only the process is started here; the login happens through job.fromTab.
        server = JobServer.startStandIn();
        MyCompanyActivity mine = Robolectric.buildActivity(MyCompanyActivity.class,
                job.fromTab(MenuType.ME, R.id.me_item_company, MyCompanyActivity.class)).setup().get();
        TitleBar bar = mine.findViewById(R.id.titlebar);
        // The popup's list is filled asynchronously, and it must hold exactly one entry before the
        // button is tapped.
        JobServer.waitUntil(() -> bar.getPopUpWindow().getListView().getAdapter() != null
                && bar.getPopUpWindow().getListView().getAdapter().getCount() == 1);
        bar.getPopUpBtn().performClick();
        // Position 0 is that single entry, which leads to the introduction screen.
        bar.getPopUpWindow().getListView().performItemClick(null, 0, 0);
        TeamAssociatedIntroduceActivity intro = Robolectric.buildActivity(TeamAssociatedIntroduceActivity.class,
                JobServer.nextStarted(mine, TeamAssociatedIntroduceActivity.class)).setup().get();
        intro.findViewById(R.id.relation).performClick();

        TeamAssociatedActivity teams = Robolectric.buildActivity(TeamAssociatedActivity.class,
                JobServer.nextStarted(intro, TeamAssociatedActivity.class)).setup().get();
        ListView list = teams.findViewById(R.id.my_company_listview);
        // the header, then the other team the user is in
        JobServer.waitUntil(() -> list.getAdapter().getCount() == 2);
        // Position 1 is read as the other team, and the same object is watched below.
        CompanyContact other = (CompanyContact) list.getAdapter().getItem(1);
        assertEquals("乙公司", other.networkName);
        list.getAdapter().getView(1, null, list).findViewById(R.id.relation).performClick();
        // hasBind must change on this very item, so the tap updates the adapter's object in place.
        JobServer.waitUntil(() -> other.hasBind);
    }

    @Test
    public void anAdminAddsASubDepartment() throws Exception {
        logInToStandIn();
        // The local function name routes to the organisation's management screen.
        SchemeRouter.handleScheme(host, "cloudhub://localFunction?name=orgManagement", null);
        NavOrgManagementActivity manage = Robolectric.buildActivity(NavOrgManagementActivity.class,
                JobServer.nextStarted(host, NavOrgManagementActivity.class)).setup().get();
        manage.findViewById(R.id.navorg_manage_structure).performClick();
        OrganStructureActivity org = Robolectric.buildActivity(OrganStructureActivity.class,
                JobServer.nextStartedForResult(manage, OrganStructureActivity.class).intent).setup().get();
        // The admin bar appears only after the structure has loaded.
        JobServer.waitUntil(() -> org.findViewById(R.id.ll_bottom_setting).getVisibility() == View.VISIBLE);
        // the admin bar's third entry (团队设置 / 部门设置) is laid out as its two siblings
        View setting = org.findViewById(R.id.tv_dept_setting);
        // Heights are zero until layout runs, so the comparison below waits for a laid-out bar.
        JobServer.waitUntil(() -> setting.getHeight() > 0);
        assertEquals(org.findViewById(R.id.tv_add_sondept).getHeight(), setting.getHeight());
        org.findViewById(R.id.tv_add_sondept).performClick();

        AddSonDepartmentActivity add = Robolectric.buildActivity(AddSonDepartmentActivity.class,
                JobServer.nextStarted(org, AddSonDepartmentActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.et_dept_name)).setText("测试组");
        ((TitleBar) add.findViewById(R.id.titlebar)).getTopRightBtn().performClick();
        // The add screen finishes once the server has accepted the new department.
        JobServer.waitUntil(add::isFinishing);

        // A new structure screen in edit mode loads the tree again, so the new department has to
        // come back from the server.
        OrganStructureActivity again = Robolectric.buildActivity(OrganStructureActivity.class,
                new Intent().putExtra("intent_is_editModel", true)).setup().get();
        JobServer.waitUntil(() -> shows(again.getWindow().getDecorView(), "测试组"));
    }

    @Test
    public void anAdminRenamesTheCompanyABlankOrTakenNameRefusedAndTheManagementPageShowsTheNewName() throws Exception {
        logInToStandIn();
        // The name before renaming, which the row must still show after both refusals.
        String old = Me.get().getCurrentCompanyName();
        SchemeRouter.handleScheme(host, "cloudhub://localFunction?name=orgManagement", null);
        NavOrgManagementActivity manage = Robolectric.buildActivity(NavOrgManagementActivity.class,
                JobServer.nextStarted(host, NavOrgManagementActivity.class)).setup().get();
        View nameRow = manage.findViewById(R.id.navorg_manage_name);
        nameRow.performClick();
        ShadowActivity.IntentForResult started = JobServer.nextStartedForResult(manage, SetNavorgNameActivity.class);
        SetNavorgNameActivity rename = Robolectric.buildActivity(SetNavorgNameActivity.class, started.intent).setup().get();
        EditText input = rename.findViewById(R.id.input_company);
        // Each pair is an input and the error text it must bring up: the blank name first, then
        // the taken one.
        for (String[] refused : new String[][] {{"", rename.getString(R.string.enterprise_name_empty_error)},
                {"乙公司", rename.getString(R.string.enterprise_exist)}}) {
            input.setText(refused[0]);
            rename.findViewById(R.id.input_complete).performClick();
            // Matching the message text makes sure the dialog belongs to this attempt, even though
            // the earlier dialog is still the latest one until a new one opens.
            JobServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                    && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused[1]));
            // Dismissed, so the rename screen is in front again for the next attempt.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The refusals must leave the management screen's name untouched.
        assertTrue(shows(nameRow, old));

        input.setText("甲集团");
        rename.findViewById(R.id.input_complete).performClick();
        JobServer.waitUntil(rename::isFinishing);
        // The rename's result is fed to the management screen, which updates nameRow from it.
        shadowOf(manage).receiveResult(started.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertTrue(shows(nameRow, "甲集团"));
    }

    /**
     * Depth-first: true if the view or any descendant TextView contains the text anywhere; an
     * empty text matches the first TextView found.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
