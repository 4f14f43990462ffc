package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.account.login.activity.ShowIndustryAndTypesActivity;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.ui.activity.ChoseTeamTypeAndIndustryActivity;
import com.galvonex.ui.activity.CompanyIntroduceActivity;
import com.galvonex.web.core.DefaultWebBridge;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.util.ObjectHolder2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The company jobs from Me → my companies against the stand-in server: create one (a taken name refused), find and
 * join one (one not found is offered to be created), switch to another (its Contacts tab lists its members); and renaming from a light app (a taken name refused), kept for the next login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CompanyJobsTest extends StandInSession {

    private MyCompanyActivity openMyCompanies() throws Exception {
        return Robolectric.buildActivity(MyCompanyActivity.class, job.fromTab(MenuType.ME, R.id.me_item_company, MyCompanyActivity.class)).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen, Activity from) throws InterruptedException {
        return Robolectric.buildActivity(screen, JobServer.nextStarted(from, screen)).setup().get();
    }

    /** Opens the screen the page started for a result, lets pick choose in it, and hands its result back to the page. */
    private static <T extends Activity> void pick(Activity page, Class<T> screen, Consumer<T> pick) throws Exception {
        ShadowActivity.IntentForResult started = JobServer.nextStartedForResult(page, screen);
        T picker = Robolectric.buildActivity(screen, started.intent).setup().get();
        pick.accept(picker);
        JobServer.waitUntil(picker::isFinishing);
        shadowOf(page).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    interface Consumer<T> {
        void accept(T t) throws Exception;
    }

    @Test
    public void aNewCompanyIsCreatedWithItsTypeAndSizeAndEnteredATakenNameRefused() throws Exception {
        MyCompanyActivity mine = openMyCompanies();
        mine.findViewById(R.id.tv_create_newcompany).performClick();
        CreateEnterpriseActivity create = open(CreateEnterpriseActivity.class, mine);
        create.findViewById(R.id.rl_leixing).performClick();
        pick(create, ChoseTeamTypeAndIndustryActivity.class, types -> JobServer.rowOf(types.findViewById(R.id.rv_type_list), 1).performClick());
        create.findViewById(R.id.rl_guimo).performClick();
        pick(create, ShowIndustryAndTypesActivity.class, sizes -> {
            ListView list = sizes.findViewById(R.id.listview);
            JobServer.waitUntil(() -> list.getAdapter().getCount() == 4);
            list.performItemClick(null, 1, 1);
        });
        create.findViewById(R.id.iv_to_addpeoples).performClick();
        ShadowActivity.IntentForResult selector = JobServer.nextStartedForResult(create, MobileContactSelectorActivity.class);
        ObjectHolder2.getInstance().setObject(new ArrayList<>(Arrays.asList(person("李四", "13800000001"), person("钱七", "13900000002"))));
        shadowOf(create).receiveResult(selector.intent, Activity.RESULT_OK, new Intent());
        assertEquals("互联网", ((TextView) create.findViewById(R.id.tv_leixing)).getText().toString());

        ((EditText) create.findViewById(R.id.input_company)).setText("乙公司");
        create.findViewById(R.id.input_complete).performClick();
        JobServer.waitUntil(() -> shows(ShadowDialog.getLatestDialog(), create.getString(R.string.create_company_error_tips_same, "乙公司")));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) create.findViewById(R.id.input_company)).setText("丙公司");
        create.findViewById(R.id.input_complete).performClick();

        assertNotNull(JobServer.nextStarted(create, HomeMainFragmentActivity.class));
        assertEquals("丙公司", Me.get().getCurrentCompanyName());
    }

    private static PersonDetail person(String name, String phone) {
        PersonDetail person = new PersonDetail();
        person.name = name;
        person.defaultPhone = phone;
        return person;
    }

    @Test
    public void aCompanyNotFoundIsOfferedToBeCreatedAndAFoundOneIsAskedToBeJoined() throws Exception {
        MyCompanyActivity mine = openMyCompanies();
        mine.findViewById(R.id.tv_joincompany).performClick();
        FindCompanyActivity find = open(FindCompanyActivity.class, mine);
        find.findViewById(R.id.txtSearchedit).performClick();
        FindCompanySearchActivity search = open(FindCompanySearchActivity.class, find);
        EditText box = search.findViewById(R.id.txtSearchedit);
        box.setText("星河");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View screen = search.getWindow().getDecorView();
        JobServer.waitUntil(() -> ImJobs.findText(screen, search.getString(R.string.my_company_pop_item_create)) != null);
        ImJobs.tap(ImJobs.findText(screen, search.getString(R.string.my_company_pop_item_create)));
        assertEquals("星河", JobServer.nextStarted(search, CreateEnterpriseActivity.class).getStringExtra("BUNDLE_CREATE_COMPANY_NAME"));

        box.setText("丁");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.find_company_search_listview);
        JobServer.waitUntil(() -> found.getAdapter().getCount() > 0 && found.getAdapter().getItem(0) instanceof CompanyContact);
        assertEquals("丁公司", ((CompanyContact) found.getAdapter().getItem(0)).networkName);
        found.performItemClick(null, 0, 0);

        CompanyIntroduceActivity intro = open(CompanyIntroduceActivity.class, search);
        assertEquals("创建时间：2022-09-15", ((TextView) intro.findViewById(R.id.company_introduce_time)).getText().toString());
        View member = JobServer.rowOf(intro.findViewById(R.id.company_introduce_recycleview), 0);
        assertEquals("王五", ((TextView) member.findViewById(R.id.tv_user_name)).getText().toString());
        ((EditText) intro.findViewById(R.id.company_introduce_edit_description)).setText("我是张三");
        intro.findViewById(R.id.company_introduce_btn_join).performClick();
        JobServer.waitUntil(() -> shows(ShadowDialog.getLatestDialog(), intro.getString(R.string.company_validate_dialog_title)));
    }

    private static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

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
        JobServer.waitUntil(() -> list.getAdapter().getCount() == 3);
        int other = "乙公司".equals(((CompanyContact) list.getAdapter().getItem(0)).networkName) ? 0 : 1;
        list.performItemClick(null, other, 0);

        SwitchCompanyActivity switching = open(SwitchCompanyActivity.class, mine);
        Intent home = JobServer.nextStarted(switching, HomeMainFragmentActivity.class);
        assertNotNull(home);
        assertEquals("200", Me.get().open_eid);
        assertEquals("乙公司", Me.get().getCurrentCompanyName());

        // its Contacts tab lists 乙公司's members, not 示例科技's
        ListView colleagues = JobServer.tab(Robolectric.buildActivity(HomeMainFragmentActivity.class, home).setup().get(), MenuType.CONTACTS)
                .findViewById(R.id.colleague_list);
        JobServer.waitUntil(() -> ImJobs.findText(colleagues, "李四") != null);
        assertNull(ImJobs.findText(colleagues, "王五"));
    }

    @Test
    public void aLightAppRenamesTheCompanyATakenNameRefusedAndTheNextLoginHasIt() throws Exception {
        job.logIn();
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        JobServer.Page page = new JobServer.Page();
        DefaultWebBridge bridge = new DefaultWebBridge(web, page);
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
        bridge.onActivityResult(started.requestCode, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        JobServer.waitUntil(() -> !page.scripts.isEmpty());
        assertTrue(page.scripts.get(0), page.scripts.get(0).contains("\"name\":\"甲集团\""));

        job.logIn();
        assertEquals("甲集团", Me.get().getCurrentCompanyName());
    }
}
