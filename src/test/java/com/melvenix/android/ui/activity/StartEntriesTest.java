package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.privacy.StartPrivacyActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import okhttp3.mockwebserver.RecordedRequest;

/** The start screen's other entries: the privacy page, a login link, a token link and an ERP company's alias. */
@RunWith(RobolectricTestRunner.class)
public class StartEntriesTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.STORAGE_PERMISSIONS);
        job = JobServer.start();
        job.answers.put("/snsapi/oauth/access_token", "oauth_token=tk&oauth_token_secret=sc");
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    private static StartActivity open(String link) {
        return Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private int sent(String path) {
        int count = 0;
        for (RecordedRequest request : job.requests) {
            count += request.getPath().startsWith(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void privacyAgreeWaitsForTheTick() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        StartPrivacyActivity page = Robolectric.buildActivity(StartPrivacyActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        View agree = page.findViewById(R.id.start_privacy_agree);
        assertFalse(agree.isEnabled());
        ((CheckBox) page.findViewById(R.id.ck_privacy)).setChecked(true);
        assertTrue(agree.isEnabled());
    }

    @Test
    public void loginLinkLogsInASecondAccount() throws Exception {
        job.logIn();
        job.answers.put("/openaccess/user/login", "{\"success\":true,\"data\":{\"oauth_token\":\"tk2\","
                + "\"oauth_token_secret\":\"sc2\",\"eid\":\"200\",\"openId\":\"u2\",\"name\":\"李四\"}}");
        Intent login = shadowOf(open("cloudhub://login?account=13900000001&password=secret2")).getNextStartedActivity();
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class, login).setup().get();

        Intent home = JobServer.nextStarted(second, HomeMainFragmentActivity.class);
        assertNotNull(job.requests.toString(), home);
        RecordedRequest last = null;
        for (RecordedRequest request : job.requests) {
            last = request.getPath().startsWith("/openaccess/user/login") ? request : last;
        }
        assertTrue(last.getBody().clone().readUtf8().contains("13900000001"));
    }

    @Test
    public void tokenLinkLogsInOnceAndOpensHome() throws Exception {
        StartupSettings.markPrivacyShown();
        job.answers.put("/openaccess/newrest/authbydotoken", "{\"success\":true,\"data\":{\"oauth_token\":\"tk\","
                + "\"oauth_token_secret\":\"sc\",\"eid\":\"100\",\"openId\":\"u1\",\"name\":\"张三\"}}");
        StartActivity start = open("cloudhub://start?token=at%7Cts");

        Intent home = JobServer.nextStarted(start, HomeMainFragmentActivity.class);
        assertNotNull(job.requests.toString(), home);
        assertEquals(1, sent("/openaccess/newrest/authbydotoken"));
    }

    @Test
    public void erpCompanyRestartsThroughItsLauncherAlias() {
        EmpAccountManager.getInstance().putString("erpId", "102");
        Me.get().erpId = "102";
        Application app = RuntimeEnvironment.getApplication();
        ActivityIntentTools.openErpApp(app, null);

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName() + "_KIS", restart.getComponent().getClassName());
        assertEquals(StartActivity.class.getName(),
                app.getPackageManager().resolveActivity(restart, 0).activityInfo.targetActivity);
        EmpAccountManager.getInstance().putString("erpId", "");
        Me.get().erpId = null;
    }
}
