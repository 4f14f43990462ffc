package com.galvonex.userdetail;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;

import com.galvonex.contact.HomeTabs;
import com.galvonex.ui.common.CommonListItem;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.SetBirthdayActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 31 (edit my profile, from the Me page, on the stand-in): the birthday picked on the birthday screen is saved
 * to the server and shown on the profile; a job title saved on the job screen is what the profile reads back from it, with
 * my phone and e-mail.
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
}
