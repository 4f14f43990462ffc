/*
 * Covers two password logins on LoginActivity. One picks a country code in CountryCodeActivity,
 * hands the picker's result back to the login screen and checks that the number goes out with the
 * prefix. The other builds a logged-in home, triggers a kick-out and logs in again from the form
 * it opens. open and type are shared helpers, and setUp and tearDown give each test its own
 * server.
 */
package com.galvonex.account.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.CountryCodeBean;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logins on the login screen: country code, the form after a kick-out (a trusted device, WeChat: AccountJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        job.answers.put("/snsapi/oauth/access_token", "oauth_token=tk&oauth_token_secret=sc");
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    /**
     * Asserts the intent was started, naming the screen in the message, then builds it through
     * setup so it is created, started and resumed.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void chosenCountryCodeIsShownAndSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_code).performClick();
        Intent pick = JobServer.nextStarted(login, CountryCodeActivity.class);
        CountryCodeActivity picker = open(CountryCodeActivity.class, pick);
        ListView list = picker.findViewById(R.id.invite_local_contact_listview);
        // The picker fills its list asynchronously, so wait until the adapter holds rows before
        // searching it.
        JobServer.waitUntil(() -> list.getAdapter().getCount() > 0);
        // Linear scan for the row by its shown name.
        int hongKong = 0;
        while (!"香港".equals(((CountryCodeBean) list.getAdapter().getItem(hongKong)).name)) {
            hongKong++;
        }
        // Clicking the row is what makes the picker set its result intent.
        list.performItemClick(null, hongKong, hongKong);
        // Robolectric does not pass results between activities built separately, so the picker's
        // result is handed to the login screen by hand under the intent that started it.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The picked code replaces the default label; with "+852" and number 91234567, the login
        // body must carry "+85291234567".
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_code)).getText().toString());
        type(login, R.id.et_number, "91234567");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btn_login_next).performClick();
        JobServer.waitUntil(() -> job.bodyOf("/openaccess/user/login") != null);
        assertTrue(job.bodyOf("/openaccess/user/login").contains("+85291234567"));
    }

    @Test
    public void rightPasswordAfterAKickOutOpensHome() throws Exception {
        // job.logIn() supplies the intent for a logged-in home screen.
        Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup();
        // the server ends the session (AuthCmdHandler): home shows the login form again
        ActivityIntentTools.kickOutBadToken(RuntimeEnvironment.getApplication(), "账号在其他设备登录", false);
        // The kick-out starts its screen from the application context, so the intent is taken from
        // the application, not from an activity.
        Intent kickOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only create() is run, which is enough here for the kicked home to start the login
        // screen.
        HomeMainFragmentActivity kicked = Robolectric.buildActivity(HomeMainFragmentActivity.class, kickOut).create().get();
        LoginActivity login = open(LoginActivity.class, JobServer.nextStarted(kicked, LoginActivity.class));
        // Cleared so the failure message shows only requests from the new login.
        job.requests.clear();

        // Only the password is typed: the test relies on the form opened by the kick-out already
        // holding the account.
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        Intent home = JobServer.nextStarted(login, HomeMainFragmentActivity.class);
        // Called before the assertion so it runs even when home was not started.
        HomeMainFragmentActivity.finishInstance();
        assertNotNull(job.requests.toString(), home);
    }
}
