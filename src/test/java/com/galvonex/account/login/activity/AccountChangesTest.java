package com.galvonex.account.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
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

/** A signed-in user's account changes: the user agreement (the password and the bound phone: AccountJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountChangesTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        job.answers.put("/snsapi/oauth/access_token", "oauth_token=tk&oauth_token_secret=sc");
        job.logIn();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private JSONObject sent(String path) throws Exception {
        JobServer.waitUntil(() -> job.bodyOf(path) != null);
        return new JSONObject(job.bodyOf(path));
    }

    @Test
    public void agreementShownFromHomeIsAgreed() throws Exception {
        job.answers.put("/gateway/openorg/protocol/getUserProtocolInfo", "{\"success\":true,\"data\":"
                + "{\"isAgree\":false,\"protocolId\":\"p7\",\"protocolUrl\":\"" + job.server.url("/p7") + "\"}}");
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        AgreementActivity agreement = open(AgreementActivity.class, JobServer.nextStarted(home, AgreementActivity.class));
        TextView agree = agreement.findViewById(R.id.tv_agree);
        assertEquals("同意", agree.getText().toString());
        agree.performClick();

        assertEquals("p7", sent("/gateway/openorg/protocol/agreeUserProtocol").getString("protocolId"));
        JobServer.waitUntil(agreement::isFinishing);
        HomeMainFragmentActivity.finishInstance();
    }
}
