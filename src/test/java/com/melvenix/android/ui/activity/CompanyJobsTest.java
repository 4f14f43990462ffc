package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.ui.activity.CompanyIntroduceActivity;
import com.galvonex.web.core.DefaultWebBridge;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.IndustryBean;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.util.ObjectHolder2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The company jobs from Me → my companies: create one, find and join one, switch to another; and renaming from a light app. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        job.answers.put("/openaccess/newrest/mynetworklists", "{\"success\":true,\"data\":["
                + "{\"networkId\":\"100\",\"eid\":\"100\",\"networkName\":\"甲公司\",\"unstatus\":\"JOINED\",\"networkSubType\":\"NORMAL\"},"
                + "{\"networkId\":\"200\",\"eid\":\"200\",\"networkName\":\"乙公司\",\"unstatus\":\"JOINED\",\"networkSubType\":\"NORMAL\"}]}");
        job.answers.put("/openaccess/newrest/authbydotoken", job.answers.get("/openaccess/user/login"));
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    private MyCompanyActivity openMyCompanies() throws Exception {
        return Robolectric.buildActivity(MyCompanyActivity.class, job.fromTab(MenuType.ME, R.id.me_item_company, MyCompanyActivity.class)).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen, Activity from) throws InterruptedException {
        return Robolectric.buildActivity(screen, JobServer.nextStarted(from, screen)).setup().get();
    }

    /** Answers the screen the page started for a result as that screen does. */
    private static void answer(Activity page, Intent result) {
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    @Test
    public void aNewCompanyIsCreatedWithItsMembersAndEntered() throws Exception {
        job.answers.put("/openaccess/newrest/createcompanyForV9", "{\"success\":true,\"data\":{\"eid\":\"300\"}}");
        MyCompanyActivity mine = openMyCompanies();
        mine.findViewById(R.id.tv_create_newcompany).performClick();
        CreateEnterpriseActivity create = open(CreateEnterpriseActivity.class, mine);
        ((EditText) create.findViewById(R.id.input_company)).setText("丙公司");
        create.findViewById(R.id.rl_leixing).performClick();
        answer(create, new Intent().putExtra("Industry", "互联网##企业"));
        create.findViewById(R.id.rl_guimo).performClick();
        answer(create, new Intent().putExtra("intent_get_industry_bean", new IndustryBean("2", "20-99人")));
        create.findViewById(R.id.iv_to_addpeoples).performClick();
        ObjectHolder2.getInstance().setObject(new ArrayList<>(Arrays.asList(person("李四", "13900000001"), person("王五", "13900000002"))));
        answer(create, new Intent());
        create.findViewById(R.id.input_complete).performClick();

        assertNotNull(JobServer.nextStarted(create, HomeMainFragmentActivity.class));
        JSONObject sent = new JSONObject(job.bodyOf("/openaccess/newrest/createcompanyForV9"));
        assertEquals("丙公司", sent.getString("companyname"));
        assertEquals("互联网", sent.getJSONObject("info").getString("industry"));
        assertEquals("20-99人", sent.getJSONObject("info").getString("scale"));
        assertEquals(3, sent.getJSONArray("persons").length());
        assertTrue(job.bodyOf("/openaccess/newrest/authbydotoken").contains("300"));
    }

    private static PersonDetail person(String name, String phone) {
        PersonDetail person = new PersonDetail();
        person.name = name;
        person.defaultPhone = phone;
        return person;
    }

    @Test
    public void aFoundCompanyIsAskedToBeJoined() throws Exception {
        job.answers.put("/openaccess/newrest/searchnetworks", "{\"success\":true,\"data\":[{\"networkId\":\"400\","
                + "\"networkName\":\"丁公司\",\"joinable\":true,\"unstatus\":\"UNJOINED\"}]}");
        MyCompanyActivity mine = openMyCompanies();
        mine.findViewById(R.id.tv_joincompany).performClick();
        FindCompanyActivity find = open(FindCompanyActivity.class, mine);
        find.findViewById(R.id.txtSearchedit).performClick();
        FindCompanySearchActivity search = open(FindCompanySearchActivity.class, find);
        EditText box = search.findViewById(R.id.txtSearchedit);
        box.setText("丁");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.find_company_search_listview);
        JobServer.waitUntil(() -> found.getAdapter().getCount() > 0 && found.getAdapter().getItem(0) instanceof CompanyContact);
        found.performItemClick(null, 0, 0);

        CompanyIntroduceActivity intro = open(CompanyIntroduceActivity.class, search);
        ((EditText) intro.findViewById(R.id.company_introduce_edit_description)).setText("我是张三");
        intro.findViewById(R.id.company_introduce_btn_join).performClick();
        JobServer.waitUntil(() -> job.requestTo("/openaccess/newrest/applyJoinNetwork") != null);
        JobServer.waitUntil(() -> shows(ShadowDialog.getLatestDialog(), intro.getString(R.string.company_validate_dialog_title)));
        String sent = job.bodyOf("/openaccess/newrest/applyJoinNetwork");
        assertTrue(sent, sent.contains("400") && sent.contains("SEARCH") && sent.contains("我是张三"));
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
        assertNotNull(JobServer.nextStarted(switching, HomeMainFragmentActivity.class));
        assertTrue(job.bodyOf("/openaccess/newrest/authbydotoken").contains("\"networkId\":\"200\""));
    }

    @Test
    public void aLightAppRenamesTheCompanyAndGetsTheNewName() throws Exception {
        job.logIn();
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        JobServer.Page page = new JobServer.Page();
        DefaultWebBridge bridge = new DefaultWebBridge(web, page);
        bridge.parse("xuntong:companyRename:5:");
        ShadowActivity.IntentForResult started = JobServer.nextStartedForResult(web, SetNavorgNameActivity.class);

        SetNavorgNameActivity rename = Robolectric.buildActivity(SetNavorgNameActivity.class, started.intent).setup().get();
        ((EditText) rename.findViewById(R.id.input_company)).setText("甲集团");
        rename.findViewById(R.id.input_complete).performClick();
        JobServer.waitUntil(rename::isFinishing);
        assertTrue(job.bodyOf("/openaccess/newrest/changeNetworkName").contains("甲集团"));
        bridge.onActivityResult(started.requestCode, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        JobServer.waitUntil(() -> !page.scripts.isEmpty());
        assertTrue(page.scripts.get(0), page.scripts.get(0).contains("\"name\":\"甲集团\""));
    }
}
