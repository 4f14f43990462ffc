/*
 * Runs the launcher screen under Robolectric through its main routes. These are a first start
 * through the privacy page and guide to the login, a relaunch after a password login that goes
 * straight home with the cached splash ad, the update offer on home, and a rejected password. The
 * tests that log in run a separate local server process. Two of them destroy it and log out in
 * finally, so the next start finds a signed-out app. The start screen opens its next screen from a
 * waiting thread, so lookups poll the main looper instead of reading the started intent once.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.guide.GuideActivity;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.privacy.StartPrivacyActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.UpdateDialog;
import com.melvenix.android.config.LoginHelper;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.LoadingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;


/** The launcher screen: privacy page first, then the guide to the login, or home when logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        // Runs before every test: the data directory reports 100000 blocks, all free and
        // available, and the storage permissions count as granted before any screen starts.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.STORAGE_PERMISSIONS);
    }

    private static StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** The next screen the activity opens; the start screen opens it from its waiting thread. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        return nextStarted(activity, null);
    }

    /** The next screen opened, or, with a class given, the first opening of that class. */
    private static Intent nextStarted(Activity activity, Class<?> screen) throws InterruptedException {
        // Makes up to 100 rounds. Each round drains every started intent, then advances the main
        // looper by 500 ms of virtual time and sleeps 20 ms of real time so background threads can
        // post. If nothing matches, the result is null after about 2 s of real time and 50 s of
        // looper time.
        for (int i = 0; i < 100; i++) {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                // Intents that do not match are consumed here, so a later call cannot find a
                // screen skipped by this one.
                if (screen == null || screen.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void acceptedPrivacyLeadsThroughTheGuideToTheLogin() throws InterruptedException {
        // The stored login user name is emptied before launch, so an account left by an earlier
        // test does not decide which screen follows.
        EmpAccountManager.getInstance().putString("login_user_name", "");
        StartActivity start = launch();
        // The privacy page is read from the first started intent with no polling, as it is opened
        // during the launch itself.
        Intent privacy = shadowOf(start).getNextStartedActivity();
        assertEquals(StartPrivacyActivity.class.getName(), privacy.getComponent().getClassName());

        StartPrivacyActivity page = Robolectric.buildActivity(StartPrivacyActivity.class, privacy).setup().get();
        ((CheckBox) page.findViewById(R.id.ck_privacy)).setChecked(true);
        page.findViewById(R.id.start_privacy_agree).performClick();
        assertTrue(StartupSettings.isPrivacyRead());
        // offline, so the web core that starts on agreeing fetches nothing
        shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Hands the privacy page's result code back to the start screen as if returning from it;
        // the guide is then opened from the waiting thread, hence the polling nextStarted below.
        shadowOf(start).receiveResult(privacy, shadowOf(page).getResultCode(), null);

        Intent guide = nextStarted(start);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.guide_enter).performClick();
        Intent login = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals("com.galvonex.account.login.activity.LoginActivity", login.getComponent().getClassName());
    }

    /** Logs in on the login screen as a person of the stand-in server's data file (stubs/server/company.json). */
    private static LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_number)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Returns right after the tap, while the login request is still in flight; callers poll
        // for the home intent or for the error dialog.
        login.findViewById(R.id.btn_login_next).performClick();
        return login;
    }

    @Test
    public void aRelaunchAfterThePasswordLoginShowsTheSplashAdAndGoesStraightHome() throws Exception {
        // Privacy is marked shown so that the relaunch later in this test does not stop at the
        // privacy page.
        StartupSettings.markPrivacyShown();
        Process server = JobServer.startStandIn();
        try {
            Robolectric.buildActivity(HomeMainFragmentActivity.class, nextStarted(logIn("secret1"), HomeMainFragmentActivity.class)).setup();
            assertEquals("u1", Me.get().id);
            // the login kept the server's splash ad; its picture comes on its own
            CommonAd ad = LoadingHelper.readCachedAds("index").ads.get(0);
            // The splash picture arrives separately from the login, so the test waits for its
            // cache file before relaunching, and the relaunch runs with the picture in place.
            JobServer.waitUntil(() -> new File(LoadingHelper.buildCachePath(ad.pictureUrl, "index")).exists());

            StartActivity start = launch();
            // the colleagues that the login stored: no data migration (and sign-out) first
            assertNotNull(nextStarted(start, HomeMainFragmentActivity.class));
            assertEquals(View.VISIBLE, start.findViewById(R.id.iv_ad_full).getVisibility());
        } finally {
            server.destroy();
            // Closing home and logging out reset the shared app state that the login left behind.
            HomeMainFragmentActivity.finishInstance();
            LoginHelper.logout(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void loggedInStartWithTheServerOffersItsNewerVersion() throws Exception {
        Process server = JobServer.startStandIn();
        try {
            Intent home = nextStarted(logIn("secret1"), HomeMainFragmentActivity.class);
            HomeMainFragmentActivity screen = Robolectric.buildActivity(HomeMainFragmentActivity.class, home).setup().get();
            // the data file's latestVersion (versionCode 2) is above the installed 1
            JobServer.waitUntil(() -> showing(UpdateDialog.class) != null);
            assertEquals(screen.getString(R.string.ext_7, "1.1.0"),
                    ((TextView) showing(UpdateDialog.class).findViewById(R.id.latest_version)).getText().toString());
        } finally {
            server.destroy();
            // signed out, as the next start expects
            HomeMainFragmentActivity.finishInstance();
            LoginHelper.logout(RuntimeEnvironment.getApplication());
        }
    }

    /** The dialog of the class that shows, or null: the home screen's dialogs (new version, pop-up ad) come in any order. */
    public static Dialog showing(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Walks the view tree depth-first and returns true as soon as any TextView's text contains the
     * given text as a substring; views that are neither a TextView nor a ViewGroup give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        Process server = JobServer.startStandIn();
        LoginActivity login = logIn("wrong");

        boolean shown = false;
        // Up to 200 rounds of 100 ms looper time plus a 20 ms sleep, about 4 s of real time; the
        // loop ends early once a showing dialog contains the server's message.
        for (int i = 0; i < 200 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The |= keeps shown true once any dialog has matched, across both the dialogs and
                // the rounds.
                shown |= dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "密码错误");
            }
        }
        assertTrue(shown);
        Intent next;
        // Every intent started during the wait is checked, so a home screen opened at any point
        // fails the test.
        while ((next = shadowOf(login).getNextStartedActivity()) != null) {
            assertNotEquals(HomeMainFragmentActivity.class.getName(), next.getComponent().getClassName());
        }
        server.destroy();
    }
}
