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

import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.guide.GuideActivity;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.privacy.StartPrivacyActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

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
        for (int i = 0; i < 100; i++) {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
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
        EmpAccountManager.getInstance().putString("login_user_name", "");
        StartActivity start = launch();
        Intent privacy = shadowOf(start).getNextStartedActivity();
        assertEquals(StartPrivacyActivity.class.getName(), privacy.getComponent().getClassName());

        StartPrivacyActivity page = Robolectric.buildActivity(StartPrivacyActivity.class, privacy).setup().get();
        ((CheckBox) page.findViewById(R.id.ck_privacy)).setChecked(true);
        page.findViewById(R.id.start_privacy_agree).performClick();
        assertTrue(StartupSettings.isPrivacyRead());
        // offline, so the web core that starts on agreeing fetches nothing
        shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(start).receiveResult(privacy, shadowOf(page).getResultCode(), null);

        Intent guide = nextStarted(start);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.guide_enter).performClick();
        Intent login = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals("com.galvonex.account.login.activity.LoginActivity", login.getComponent().getClassName());
    }

    @Test
    public void loggedInStartGoesHome() throws InterruptedException {
        StartupSettings.markPrivacyShown();
        AppPrefs.setLogin(true);
        EmpAccountManager.getInstance().setOpenToken("open-token");
        // colleagues already stored in this run's database: no data migration first
        CommonConstants.yzjMsgDir = RuntimeEnvironment.getApplication().getDir("yzjMsg", 0).getPath() + File.separator;
        new File(CommonConstants.getDbDir()).mkdirs();
        SwitchableDatabase.reset();
        SwitchableDatabase.getInstance().getCipherDatabase().execSQL("INSERT INTO PersonCacheItem (personId) VALUES ('u1')");

        Intent next = nextStarted(launch());
        assertNotNull(next);
        assertEquals(HomeMainFragmentActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Logs in on the login screen as a person of the stand-in server's data file (stubs/server/company.json). */
    private static LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_number)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login_next).performClick();
        return login;
    }

    @Test
    public void passwordLoginWithTheServerOpensHome() throws Exception {
        Process server = JobServer.startStandIn();
        try {
            LoginActivity login = logIn("secret1");
            assertNotNull(nextStarted(login, HomeMainFragmentActivity.class));
            assertEquals("u1", Me.get().id);
        } finally {
            server.destroy();
            UserPrefs.saveToken("", "");
        }
    }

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
        for (int i = 0; i < 200 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                shown |= dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "密码错误");
            }
        }
        assertTrue(shown);
        Intent next;
        while ((next = shadowOf(login).getNextStartedActivity()) != null) {
            assertNotEquals(HomeMainFragmentActivity.class.getName(), next.getComponent().getClassName());
        }
        server.destroy();
    }
}
