/*
 * Logs in before each test, then opens the permission-type list and the app list of its first
 * type, and switches one app on. It then checks two things: the server's output log records the
 * update path, and a freshly built app list shows that app's switch on. Rows are read through
 * JobServer.rowOf, which builds and binds a row straight from the adapter, so the checks do not
 * depend on layout or scrolling.
 */
package com.galvonex.ui.activity.lightapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvonex.ui.common.CommonListItem;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An app is granted a permission type against the stand-in server: the types, then the apps' switches, kept by the
 * server. No screen of the app starts the permission settings (README): the test opens them after the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AppPermissionJobTest extends StandInSession {

    @Before
    public void setUp() throws Exception {
        // JobServer.logIn types the default phone number and password into the login screen and
        // waits until the home screen is started; the screens built afterwards read the session it
        // leaves.
        job.logIn();
    }

    /**
     * Each call builds a new types screen, checks that row 0 is 通讯录, taps it, and builds the app
     * list from the intent that tap started, so every returned list loads from the server anew.
     */
    private AppPersonAuthActivity openFirstType() throws Exception {
        AppPermissionSettingActivity types = Robolectric.buildActivity(AppPermissionSettingActivity.class).setup().get();
        View type = JobServer.rowOf(types.findViewById(R.id.rv_auth_type_list), 0);
        assertEquals("通讯录", ((TextView) type.findViewById(R.id.left_text)).getText().toString());
        type.performClick();
        // nextStarted gives up after 200 rounds of looper and real time and returns null, so a tap
        // that starts nothing fails when the activity is built.
        Intent started = JobServer.nextStarted(types, AppPersonAuthActivity.class);
        return Robolectric.buildActivity(AppPersonAuthActivity.class, started).setup().get();
    }

    @Test
    public void anAppIsGrantedToAPermissionTypeAndKeepsIt() throws Exception {
        // Row 1 of the first type's app list is expected to be 请假; row 0 is not used.
        View app = JobServer.rowOf(openFirstType().findViewById(R.id.rv_auth_type_list), 1);
        assertEquals("请假", ((TextView) app.findViewById(R.id.left_text)).getText().toString());
        app.performClick();
        // The update is confirmed only through the output file of the server started last, which
        // waitUntil reads again each round until "personauth/update" appears or the wait fails.
        JobServer.waitUntil(() -> new String(Files.readAllBytes(JobServer.standInLog.toPath()), StandardCharsets.UTF_8)
                .contains("personauth/update"));

        // A second screen, built from a new intent, shows that the switch state comes back from
        // the server and not from the first screen's views.
        View again = JobServer.rowOf(openFirstType().findViewById(R.id.rv_auth_type_list), 1);
        // The switch's state arrives with the list's asynchronous load, so it is polled rather
        // than read once.
        JobServer.waitUntil(() -> ((CommonListItem) again.findViewById(R.id.common_list_item)).getSingleHolder().isSwitchChecked());
    }
}
