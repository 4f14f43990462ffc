package com.galvonex.userdetail;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.contact.HomeTabs;
import com.galvonex.im.ImJobs;
import com.galvonex.ui.common.CommonListItem;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.SetBirthdayActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.view.TitleBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Editing my profile (from the Me page, on the stand-in): the birthday picked on the birthday screen is saved
 * to the server and shown on the profile; a job title saved on the job screen is what the profile reads back from it, with
 * my phone and e-mail; 编辑 on the title bar adds a phone and an e-mail, a wrong address is refused, and the saved rows are
 * what another person's view of my card reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SetProfileActivityTest extends StandInSession {

    @Test
    public void birthdayPickedIsSavedAndShown() throws Exception {
        SetProfileActivity profile = Robolectric.buildActivity(SetProfileActivity.class,
                job.fromTab(MenuType.ME, R.id.me_header, SetProfileActivity.class)).setup().get();
        CommonListItem birthdayRow = profile.findViewById(R.id.layout_user_birthday);
        // who may edit comes with the person's info, which fills the dates
        CommonListItem positiveDate = profile.findViewById(R.id.layout_user_positivedate);
        JobServer.waitUntil(() -> positiveDate.getSingleHolder().getRightTextView().length() > 0);
        birthdayRow.performClick();
        SetBirthdayActivity birthday = HomeTabs.opened(profile, SetBirthdayActivity.class);

        birthday.findViewById(R.id.layout_gregorian_birthday).performClick();
        assertTrue(HomeTabs.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        ((TitleBar) birthday.findViewById(R.id.titlebar)).getTopRightBtn().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(birthday).getResultCode());
        Intent result = shadowOf(birthday).getResultIntent();
        String[] date = result.getStringExtra("extra_birthday").split("-");
        shadowOf(profile).receiveResult(new Intent(profile, SetBirthdayActivity.class), Activity.RESULT_OK, result);

        String shown = date[0] + "年" + date[1] + "月" + date[2] + "日";
        assertTrue(await(() -> shown.equals(birthdayRow.getSingleHolder().getRightText())));
    }

    @Test
    public void jobTitleSavedIsReadBackByTheProfile() throws Exception {
        SetProfileActivity profile = Robolectric.buildActivity(SetProfileActivity.class,
                job.fromTab(MenuType.ME, R.id.me_header, SetProfileActivity.class)).setup().get();
        CommonListItem jobRow = profile.findViewById(R.id.layout_set_job);
        assertTrue(await(() -> "工程师".equals(jobRow.getSingleHolder().getRightText())));
        // the title shows from the login at once; who may edit it comes with the person's info, which fills the dates
        CommonListItem positiveDate = profile.findViewById(R.id.layout_user_positivedate);
        JobServer.waitUntil(() -> positiveDate.getSingleHolder().getRightTextView().length() > 0);
        // and so do my phone and e-mail rows, which 编辑 lets me change
        assertTrue(texts(profile.getWindow().getDecorView(), new ArrayList<>()).containsAll(Arrays.asList("13800000000", "zhangsan@example.com")));
        // on a phone's screen the rows scroll: 职位 is scrolled to, shows and is tapped
        jobRow.requestRectangleOnScreen(new Rect(0, 0, jobRow.getWidth(), jobRow.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(jobRow.getHeight() > 0 && jobRow.getGlobalVisibleRect(new Rect()));
        assertTrue(HomeTabs.tapText(profile.getWindow().getDecorView(), profile.getString(R.string.contact_item_jobtitle)));
        SetMyJobActivity title = HomeTabs.opened(profile, SetMyJobActivity.class);
        ((EditText) title.findViewById(R.id.input_jobname)).setText("架构师");
        ((TitleBar) title.findViewById(R.id.titlebar)).getTopRightBtn().performClick();
        JobServer.waitUntil(title::isFinishing);

        SetProfileActivity again = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        CommonListItem jobAgain = again.findViewById(R.id.layout_set_job);
        assertTrue(await(() -> "架构师".equals(jobAgain.getSingleHolder().getRightText())));
    }

    @Test
    public void contactRowsAddedInEditModeAreSaved() throws Exception {
        SetProfileActivity profile = Robolectric.buildActivity(SetProfileActivity.class,
                job.fromTab(MenuType.ME, R.id.me_header, SetProfileActivity.class)).setup().visible().get();
        TextView title = profile.findViewById(R.id.tv_title);
        TextView edit = profile.findViewById(R.id.btn_right);
        assertEquals(Arrays.asList("个人信息", "编辑"), Arrays.asList(title.getText().toString(), edit.getText().toString()));
        // my phone's row: its key, then its value, on one line
        LinearLayout phones = profile.findViewById(R.id.ll_setting_phone);
        LinearLayout emails = profile.findViewById(R.id.ll_setting_email);
        JobServer.waitUntil(() -> phones.getChildCount() == 1 && emails.getChildCount() == 1);
        assertEquals(Arrays.asList("手机", "13800000000"), texts(phones.getChildAt(0), new ArrayList<>()));
        Rect key = new Rect();
        Rect value = new Rect();
        phones.getChildAt(0).findViewById(R.id.tv_key).getGlobalVisibleRect(key);
        phones.getChildAt(0).findViewById(R.id.tv_value).getGlobalVisibleRect(value);
        assertTrue(key + " " + value, key.right <= value.left && key.centerY() == value.centerY());

        HomeTabs.tapWhereShown(edit);
        tapOnScreen(profile.findViewById(R.id.layout_add_phone));
        ((EditText) phones.getChildAt(1).findViewById(R.id.et_value)).setText("139 1111 2222");
        tapOnScreen(profile.findViewById(R.id.layout_add_email));
        EditText email = emails.getChildAt(1).findViewById(R.id.et_value);
        // the new e-mail row takes text, with the keyboard for an address
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
        email.setText("zhangsan.work@example");
        HomeTabs.tapWhereShown(edit);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("完成", edit.getText().toString());
        assertFalse(JobServer.standInOutput().contains("savemycontacts"));

        email.setText("zhangsan.work@example.com");
        HomeTabs.tapWhereShown(edit);
        JobServer.waitUntil(() -> "编辑".contentEquals(edit.getText()));
        // 李四's view of my card
        String card = ImJobs.as("13800000001", "secret2", "/openaccess/contacts/getPersonInfo",
                new JSONObject().put("ids", new JSONArray().put("u1"))).getJSONArray("data").getJSONObject(0).getJSONArray("contact").toString();
        assertTrue(card, card.contains("139 1111 2222") && card.contains("zhangsan.work@example.com"));
    }

    @Test
    public void allContactsReadTwiceKeepTheLoginContacts() throws Exception {
        // the profile reads all of a person's contacts each time the person's info is delivered
        PersonInfo person = new PersonInfo(new JSONObject().put("contact", new JSONArray()
                .put(new JSONObject().put("type", "P").put("name", "手机").put("value", "13800000000"))
                .put(new JSONObject().put("type", "O").put("name", "QQ").put("value", "10001"))));
        assertEquals(2, person.getAllContacts().size());
        assertEquals(2, person.getAllContacts().size());
        assertEquals(1, person.mLoginContacts.size());
    }

    /** A finger's tap on the view, scrolled to first on the phone's screen. */
    private static void tapOnScreen(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        HomeTabs.tapWhereShown(view);
    }
}
