/*
 * Covers the start screen's other entries: the privacy tick that gates the agree button, a login
 * link for a second account, a token link handed on by another app, and the ERP launcher alias.
 * Each test gets its own JobServer, with an oauth token answer registered in setUp, and the server
 * is shut down after the test. The token test also runs the separate server process and counts
 * requests in its log. Storage space and permissions are set before any screen starts.
 */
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
import com.dornemex.emp.common.DesCrypto;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.privacy.StartPrivacyActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        // This answer is form-encoded rather than JSON, in the
        // oauth_token=...&oauth_token_secret=... shape, and every test in the class shares it.
        job.answers.put("/snsapi/oauth/access_token", "oauth_token=tk&oauth_token_secret=sc");
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    private static StartActivity open(String link) {
        return Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void privacyAgreeWaitsForTheTick() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        StartPrivacyActivity page = Robolectric.buildActivity(StartPrivacyActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        View agree = page.findViewById(R.id.start_privacy_agree);
        // The agree button starts disabled, and ticking the box alone enables it, with no other
        // step between the two checks.
        assertFalse(agree.isEnabled());
        ((CheckBox) page.findViewById(R.id.ck_privacy)).setChecked(true);
        assertTrue(agree.isEnabled());
    }

    @Test
    public void loginLinkLogsInASecondAccount() throws Exception {
        // A first account is logged in before the link is opened, so the link has to log in a
        // second account on top of it.
        job.logIn();
        job.answers.put("/openaccess/user/login", "{\"success\":true,\"data\":{\"oauth_token\":\"tk2\","
                + "\"oauth_token_secret\":\"sc2\",\"eid\":\"200\",\"openId\":\"u2\",\"name\":\"李四\"}}");
        Intent login = shadowOf(open("cloudhub://login?account=13900000001&password=secret2")).getNextStartedActivity();
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class, login).setup().get();

        Intent home = JobServer.nextStarted(second, HomeMainFragmentActivity.class);
        // The recorded requests serve as the failure message, so a missing home intent shows which
        // requests the app did send.
        assertNotNull(job.requests.toString(), home);
        RecordedRequest last = null;
        // The loop keeps the last request whose path starts with the login path, so the check
        // reads the request sent last rather than any earlier login.
        for (RecordedRequest request : job.requests) {
            last = request.getPath().startsWith("/openaccess/user/login") ? request : last;
        }
        // The body is cloned before reading because readUtf8 consumes the buffer, which would
        // leave the recorded request empty for any later read.
        assertTrue(last.getBody().clone().readUtf8().contains("13900000001"));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void tokenLinkLogsInOnceAndOpensHomeAndARelaunchStaysLoggedIn() throws Exception {
        StartupSettings.markPrivacyShown();
        Process server = JobServer.startStandIn();
        try {
            // the stand-in's token of 张三, as another app that signed him in hands it on
            JSONObject session = ImJobs.as("13800000000", "secret1", "/openaccess/user/login", new JSONObject()
                    .put("userName", "13800000000").put("password", DesCrypto.encryptDes("13800000000", "secret1"))).getJSONObject("data");
            // %7C is the URL-encoded |, which joins the token and the secret into the link's
            // single token parameter.
            StartActivity start = open("cloudhub://start?token=" + session.getString("oauth_token") + "%7C" + session.getString("oauth_token_secret"));

            Robolectric.buildActivity(HomeMainFragmentActivity.class, JobServer.nextStarted(start, HomeMainFragmentActivity.class)).setup();
            String log = new String(Files.readAllBytes(JobServer.standInLog.toPath()), StandardCharsets.UTF_8);
            // Splitting the log on the auth path gives one more piece than there are occurrences,
            // so 2 means the token was exchanged exactly once.
            assertEquals(2, log.split("/openaccess/newrest/authbydotoken").length);
            // started again from the launcher: still signed in, the colleagues that the login stored kept
            StartActivity again = Robolectric.buildActivity(StartActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            assertNotNull(JobServer.nextStarted(again, HomeMainFragmentActivity.class));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void erpCompanyRestartsThroughItsLauncherAlias() {
        // The ERP id is set in both the stored account and the current Me, then cleared at the
        // end, so other tests see no ERP company.
        EmpAccountManager.getInstance().putString("erpId", "102");
        Me.get().erpId = "102";
        Application app = RuntimeEnvironment.getApplication();
        ActivityIntentTools.openErpApp(app, null);

        Intent restart = shadowOf(app).getNextStartedActivity();
        // The restart names the _KIS alias, and the package manager resolves that alias back to
        // StartActivity as its target activity.
        assertEquals(StartActivity.class.getName() + "_KIS", restart.getComponent().getClassName());
        assertEquals(StartActivity.class.getName(),
                app.getPackageManager().resolveActivity(restart, 0).activityInfo.targetActivity);
        EmpAccountManager.getInstance().putString("erpId", "");
        Me.get().erpId = null;
    }
}
