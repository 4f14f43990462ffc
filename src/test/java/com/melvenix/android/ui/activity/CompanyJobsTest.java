/*
 * Runs company jobs through real screens under Robolectric, using the job inherited from
 * StandInSession to log in and open tab entries. open builds the next screen from the intent the
 * previous one started. pick does the same for a screen started for a result, runs the given steps
 * in it, waits for it to finish, and hands its result back to the page that started it. wheels,
 * turnTo and shows search the view tree or drive it with touch events. Server replies arrive
 * asynchronously, so loaded data is checked through JobServer.waitUntil.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.account.login.activity.ShowIndustryAndTypesActivity;
import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.ui.activity.ChoseTeamTypeAndIndustryActivity;
import com.galvonex.ui.activity.CompanyIntroduceActivity;
import com.galvonex.web.core.DefaultWebBridge;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.IndustryBean;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The company jobs from Me → my companies against the stand-in server: create one (its area picked, a taken name refused), find and
 * join one (one not found is offered to be created), switch to another (its Contacts tab lists its members); and renaming from a light app (a taken name refused), kept for the next login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CompanyJobsTest extends StandInSession {

    /**
     * fromTab gives the intent that the Me tab's company row starts, and the screen is built from
     * it.
     */
    private MyCompanyActivity openMyCompanies() throws Exception {
        return Robolectric.buildActivity(MyCompanyActivity.class, job.fromTab(MenuType.ME, R.id.me_item_company, MyCompanyActivity.class)).setup().get();
    }

    /**
     * Reads the next intent that from started for screen and builds that screen through setup.
     */
    private static <T extends Activity> T open(Class<T> screen, Activity from) throws InterruptedException {
        return Robolectric.buildActivity(screen, JobServer.nextStarted(from, screen)).setup().get();
    }

    /** Opens the screen the page started for a result, lets pick choose in it, and hands its result back to the page. */
    private static <T extends Activity> void pick(Activity page, Class<T> screen, Consumer<T> pick) throws Exception {
        // Waits for the intent the page started for a result, keeping its request code for the
        // reply.
        ShadowActivity.IntentForResult started = JobServer.nextStartedForResult(page, screen);
        T picker = Robolectric.buildActivity(screen, started.intent).setup().get();
        pick.accept(picker);
        // The result is read only after the picker is finishing, so it is the one the picker set
        // last.
        JobServer.waitUntil(picker::isFinishing);
        // Sent back with the original intent, so the page sees the answer under its own request
        // code.
        shadowOf(page).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Its own interface rather than a java.util.function one, so the steps may throw checked
     * exceptions such as those from Thread.sleep or waitUntil.
     */
    interface Consumer<T> {
        void accept(T t) throws Exception;
    }

    @Test
    public void thePickerOpenedForAnIndustryListsTheIndustries() throws Exception {
        job.logIn();
        // Opened directly with the industry extra, without going through the create screen.
        ShowIndustryAndTypesActivity industries = Robolectric.buildActivity(ShowIndustryAndTypesActivity.class,
                new Intent().putExtra("intent_get_industry", true)).setup().get();
        ListView list = industries.findViewById(R.id.listview);
        // Waits for the three industries, and the first one is checked by name.
        JobServer.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("互联网", ((IndustryBean) list.getAdapter().getItem(0)).name);
    }

    @Test
    public void aNewCompanyIsCreatedWithItsTypeAndSizeAndEnteredATakenNameRefused() throws Exception {
        MyCompanyActivity mine = openMyCompanies();
        assertTrue(HomeTabs.tapText(mine.getWindow().getDecorView(), "创建"));
        CreateEnterpriseActivity create = open(CreateEnterpriseActivity.class, mine);
        assertTrue(HomeTabs.tapText(create.getWindow().getDecorView(), create.getString(R.string.contact_navorg_type)));
        // Tapping row 1 of the type list makes the picker finish with that type, and pick returns
        // it.
        pick(create, ChoseTeamTypeAndIndustryActivity.class, types -> JobServer.rowOf(types.findViewById(R.id.rv_type_list), 1).performClick());
        assertTrue(HomeTabs.tapText(create.getWindow().getDecorView(), create.getString(R.string.contact_navorg_scale)));
        pick(create, ShowIndustryAndTypesActivity.class, sizes -> {
            ListView list = sizes.findViewById(R.id.listview);
            // The sizes load asynchronously; four are expected, and position 1 is chosen.
            JobServer.waitUntil(() -> list.getAdapter().getCount() == 4);
            list.performItemClick(null, 1, 1);
        });
        // no free service before an area; the area is picked from the list, wheel by wheel: a province, its city, its county
        assertFalse(create.findViewById(R.id.switch_free_service).isShown());
        assertTrue(HomeTabs.tapText(create.getWindow().getDecorView(), create.getString(R.string.contact_create_company_area)));
        // The dialog counts as open once it shows its confirm text.
        JobServer.waitUntil(() -> shows(ShadowDialog.getLatestDialog(), "确定"));
        View area = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String[] picked = {"广东", "深圳市", "南山区"};
        // Wheels are collected in view-tree order and matched by index to province, city and
        // county, so that order is relied on.
        List<NumberPicker> wheels = wheels(area, new ArrayList<>());
        for (int i = 0; i < picked.length; i++) {
            turnTo(wheels.get(i), picked[i]);
        }
        assertTrue(HomeTabs.tapText(area, "确定"));
        // The value shows the province and city joined by a backspace character; the county does
        // not appear.
        assertEquals("广东\b深圳市", ((TextView) create.findViewById(R.id.tv_area_value)).getText().toString());
        // then the free service shows: its switch, labelled, and the tip of what it turns on
        SwitchCompat free = create.findViewById(R.id.switch_free_service);
        // The switch is visible and labelled with the free-service text only once an area is set.
        assertTrue(free.isShown() && create.getString(R.string.contact_create_company_free_service).contentEquals(free.getText()));
        TextView tip = create.findViewById(R.id.tv_free_service_tips);
        assertTrue(tip.isShown() && tip.getText().length() > 0);
        // the add-people picture opens the member picker; its phone-invite row adds the two other members
        assertTrue(HomeTabs.tapPicture(create.getWindow().getDecorView(), R.drawable.ic_black_add));
        pick(create, MobileContactSelectorActivity.class, members -> {
            for (String[] member : new String[][]{{"李四", "13800000001"}, {"钱七", "13900000002"}}) {
                // The member picker is started again for each member, so each start waits a
                // second.
                Thread.sleep(1000); // the same screen started again within 0.9 s is taken for a double tap
                assertTrue(HomeTabs.tapText(members.getWindow().getDecorView(), members.getString(R.string.invite_item_mobile)));
                pick(members, InvitesPhoneNumberActivity.class, invite -> {
                    ((EditText) invite.findViewById(R.id.input_phone)).setText(member[1]);
                    ((EditText) invite.findViewById(R.id.input_name)).setText(member[0]);
                    assertTrue(HomeTabs.tapText(invite.getWindow().getDecorView(), invite.getString(R.string.phone_people_invite)));
                });
            }
            // The button text is built with a count of 2, so it is found only after both invites
            // have come back as members.
            assertTrue(HomeTabs.tapText(members.getWindow().getDecorView(), members.getString(R.string.personcontactselect_btn_text_with_size, 2)));
        });
        // The type label shows the type picked from row 1.
        assertEquals("互联网", ((TextView) create.findViewById(R.id.tv_leixing)).getText().toString());

        ((EditText) create.findViewById(R.id.input_company)).setText("乙公司");
        assertTrue(HomeTabs.tapText(create.getWindow().getDecorView(), "确定"));
        // The taken name is refused with a dialog that names it, and the next try uses a free
        // name.
        JobServer.waitUntil(() -> shows(ShadowDialog.getLatestDialog(), create.getString(R.string.create_company_error_tips_same, "乙公司")));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) create.findViewById(R.id.input_company)).setText("丙公司");
        assertTrue(HomeTabs.tapText(create.getWindow().getDecorView(), "确定"));

        // A free name ends in the home screen being started, with the new company made current.
        assertNotNull(JobServer.nextStarted(create, HomeMainFragmentActivity.class));
        assertEquals("丙公司", Me.get().getCurrentCompanyName());
    }

    @Test
    public void aCompanyNotFoundIsOfferedToBeCreatedAndAFoundOneIsAskedToBeJoined() throws Exception {
        MyCompanyActivity mine = openMyCompanies();
        // Joining starts from the find screen, and its search box opens a separate search screen.
        mine.findViewById(R.id.tv_joincompany).performClick();
        FindCompanyActivity find = open(FindCompanyActivity.class, mine);
        find.findViewById(R.id.txtSearchedit).performClick();
        FindCompanySearchActivity search = open(FindCompanySearchActivity.class, find);
        EditText box = search.findViewById(R.id.txtSearchedit);
        box.setText("星河");
        // The search runs on the keyboard's search action, not on each change to the text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View screen = search.getWindow().getDecorView();
        // A search that finds nothing offers to create, and the search term is passed on as the
        // new company's name.
        JobServer.waitUntil(() -> ImJobs.findText(screen, search.getString(R.string.my_company_pop_item_create)) != null);
        ImJobs.tap(ImJobs.findText(screen, search.getString(R.string.my_company_pop_item_create)));
        assertEquals("星河", JobServer.nextStarted(search, CreateEnterpriseActivity.class).getStringExtra("BUNDLE_CREATE_COMPANY_NAME"));

        // a company he is in already says so, and shows its members side by side on the phone's screen
        box.setText("乙");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.find_company_search_listview);
        // Results load asynchronously, and the first item must be a company before it is tapped.
        JobServer.waitUntil(() -> found.getAdapter().getCount() > 0 && found.getAdapter().getItem(0) instanceof CompanyContact);
        found.performItemClick(null, 0, 0);
        CompanyIntroduceActivity joined = open(CompanyIntroduceActivity.class, search);
        assertNotNull(ImJobs.findText(joined.getWindow().getDecorView(), joined.getString(R.string.find_company_details_tips_joined)));
        RecyclerView members = joined.findViewById(R.id.company_introduce_recycleview);
        JobServer.waitUntil(() -> members.getAdapter().getItemCount() == 2);
        ImJobs.layOut(members);
        assertNotNull(ImJobs.findText(members, "张三"));
        TextView second = ImJobs.findText(members, "李四");
        // With the xxhdpi qualifier the 360dp-wide screen is 1080 px wide, so a right edge of 1080
        // or less means the second member's cell fits on screen beside the first.
        assertTrue(second != null && ((View) second.getParent()).getRight() <= 1080);

        box.setText("丁");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The company name is checked inside the wait, so results left over from the previous
        // search are not taken for this one.
        JobServer.waitUntil(() -> found.getAdapter().getCount() > 0 && found.getAdapter().getItem(0) instanceof CompanyContact
                && "丁公司".equals(((CompanyContact) found.getAdapter().getItem(0)).networkName));
        assertEquals("丁公司", ((CompanyContact) found.getAdapter().getItem(0)).networkName);
        // the search screen starts no screen twice within 900 ms of the clock
        Thread.sleep(900);
        found.performItemClick(null, 0, 0);

        CompanyIntroduceActivity intro = open(CompanyIntroduceActivity.class, search);
        // The creation date is shown in the text exactly as written here.
        assertEquals("创建时间：2022-09-15", ((TextView) intro.findViewById(R.id.company_introduce_time)).getText().toString());
        View member = JobServer.rowOf(intro.findViewById(R.id.company_introduce_recycleview), 0);
        assertEquals("王五", ((TextView) member.findViewById(R.id.tv_user_name)).getText().toString());
        ((EditText) intro.findViewById(R.id.company_introduce_edit_description)).setText("我是张三");
        // Asking to join with a description brings up the validation dialog.
        intro.findViewById(R.id.company_introduce_btn_join).performClick();
        JobServer.waitUntil(() -> shows(ShadowDialog.getLatestDialog(), intro.getString(R.string.company_validate_dialog_title)));
    }

    /**
     * Depth-first preorder walk that adds every NumberPicker to found and returns that same list.
     */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheels(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** A finger drags the wheel upwards, slowly, until it shows the name in its middle. */
    private static void turnTo(NumberPicker wheel, String name) {
        // Every event shares this down time, and the moves are spaced in time from it.
        long down = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves up 5 px at most 99 times, 1000 ms apart so the drag is slow, and stops as soon as
        // the middle value matches; at most y ends 495 px above the centre.
        for (int i = 1; i < 100 && !name.equals(wheel.getDisplayedValues()[wheel.getValue()]); i++) {
            y -= 5;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift comes 200 s after the press, well after the last move at no more than 99 s, and
        // the name is checked only after the lift.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 200000, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(name, wheel.getDisplayedValues()[wheel.getValue()]);
    }

    private static boolean shows(Dialog dialog, String text) {
        // Null-safe, and a dialog that is no longer showing never matches.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Same depth-first text search as the other shows: a TextView whose text contains the given
     * text anywhere counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anotherCompanyIsSwitchedToAndItsHomeOpens() throws Exception {
        MyCompanyActivity mine = openMyCompanies();
        ListView list = mine.findViewById(R.id.my_company_listview);
        // Three rows are expected, and the other company is taken to be in one of the first two.
        JobServer.waitUntil(() -> list.getAdapter().getCount() == 3);
        // Picks whichever of rows 0 and 1 holds the other company.
        int other = "乙公司".equals(((CompanyContact) list.getAdapter().getItem(0)).networkName) ? 0 : 1;
        list.performItemClick(null, other, 0);

        SwitchCompanyActivity switching = open(SwitchCompanyActivity.class, mine);
        // Switching finishes by starting the home screen, and that intent is used to build home
        // below.
        Intent home = JobServer.nextStarted(switching, HomeMainFragmentActivity.class);
        assertNotNull(home);
        // The switch has to change the current open_eid as well as the company name.
        assertEquals("200", Me.get().open_eid);
        assertEquals("乙公司", Me.get().getCurrentCompanyName());

        // its Contacts tab lists 乙公司's members, not 示例科技's
        ListView colleagues = JobServer.tab(Robolectric.buildActivity(HomeMainFragmentActivity.class, home).setup().get(), MenuType.CONTACTS)
                .findViewById(R.id.colleague_list);
        // Waits for a member of the new company, then makes sure the old company's member is not
        // listed.
        JobServer.waitUntil(() -> ImJobs.findText(colleagues, "李四") != null);
        assertNull(ImJobs.findText(colleagues, "王五"));
    }

    @Test
    public void aLightAppRenamesTheCompanyATakenNameRefusedAndTheNextLoginHasIt() throws Exception {
        job.logIn();
        // A bare activity takes the place of the web page's host, and the Page records the scripts
        // the bridge sends back.
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        JobServer.Page page = new JobServer.Page();
        DefaultWebBridge bridge = new DefaultWebBridge(web, page);
        // The bridge command starts the rename screen for a result from web.
        bridge.parse("xuntong:companyRename:5:");
        ShadowActivity.IntentForResult started = JobServer.nextStartedForResult(web, SetNavorgNameActivity.class);

        SetNavorgNameActivity rename = Robolectric.buildActivity(SetNavorgNameActivity.class, started.intent).setup().get();
        ((EditText) rename.findViewById(R.id.input_company)).setText("乙公司");
        rename.findViewById(R.id.input_complete).performClick();
        JobServer.waitUntil(() -> shows(ShadowDialog.getLatestDialog(), rename.getString(R.string.enterprise_exist)));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) rename.findViewById(R.id.input_company)).setText("甲集团");
        rename.findViewById(R.id.input_complete).performClick();
        JobServer.waitUntil(rename::isFinishing);
        // The result goes to the bridge, which answers the page with a script.
        bridge.onActivityResult(started.requestCode, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        JobServer.waitUntil(() -> !page.scripts.isEmpty());
        // The script itself is the failure message, so a mismatch shows what was sent.
        assertTrue(page.scripts.get(0), page.scripts.get(0).contains("\"name\":\"甲集团\""));

        // Logging in again reads the company name back from the server, so the rename must have
        // been saved there.
        job.logIn();
        assertEquals("甲集团", Me.get().getCurrentCompanyName());
    }
}
