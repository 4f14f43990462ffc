/*
 * Logs a user in against a JobServer started for each test, then checks the user-agreement flow
 * from the home screen. The server is told the protocol is not yet agreed. The test waits in real
 * time for home to request it, and shows the agreement screen starts only once the main looper
 * runs. It then taps the agree button and reads the protocol id from the body the app sent back.
 */
package com.galvonex.account.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galvonex.ui.activity.AgreementActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A signed-in user's account changes: the user agreement (the password and the bound phone: AccountJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountChangesTest {

    /**
     * Created in setUp and shut down in tearDown, so each test gets its own server and answers.
     */
    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        // The token answer is registered before logIn is called.
        job.answers.put("/snsapi/oauth/access_token", "oauth_token=tk&oauth_token_secret=sc");
        job.logIn();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    /**
     * Fails with the screen's name when no intent was started, then builds the screen and runs its
     * setup lifecycle from that intent.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits until the server has recorded a body for the path, then parses that body as JSON.
     */
    private JSONObject sent(String path) throws Exception {
        JobServer.waitUntil(() -> job.bodyOf(path) != null);
        return new JSONObject(job.bodyOf(path));
    }

    @Test
    public void agreementShownFromHomeIsAgreed() throws Exception {
        job.answers.put("/gateway/openorg/protocol/getUserProtocolInfo", "{\"success\":true,\"data\":"
                + "{\"isAgree\":false,\"protocolId\":\"p7\",\"protocolUrl\":\"" + job.server.url("/p7") + "\"}}");
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        // served, and more than a second on in real time while the main looper has not run: nothing is started yet
        for (int i = 0; i < 200 && job.requestTo("/gateway/openorg/protocol/getUserProtocolInfo") == null; i++) {
            Thread.sleep(100);
        }
        // A further 1.5 s of real time passes with the main looper still idle, so anything started
        // now would have come from another thread.
        Thread.sleep(1500);
        assertNull("started while the main looper did not run", shadowOf(home).getNextStartedActivity());
        // the main looper runs a second on: the agreement is started from the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(home).getNextStartedActivity();
        // The started intent names the agreement screen, which is then built from that same
        // intent.
        assertEquals(AgreementActivity.class.getName(), started.getComponent().getClassName());
        AgreementActivity agreement = open(AgreementActivity.class, started);
        TextView agree = agreement.findViewById(R.id.tv_agree);
        assertEquals("同意", agree.getText().toString());
        agree.performClick();

        // The agree request carries the protocol id p7 that the server answered with.
        assertEquals("p7", sent("/gateway/openorg/protocol/agreeUserProtocol").getString("protocolId"));
        JobServer.waitUntil(agreement::isFinishing);
        // Finishes the home screen opened at the start of the test.
        HomeMainFragmentActivity.finishInstance();
    }
}
