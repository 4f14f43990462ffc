package com.galvonex.account.login.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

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

/** After a phone number's first login, home asks for a name, then for the profile, and both are saved. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCompletionJobTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    @Test
    public void theFirstLoginAsksForTheNameAndTheProfile() throws Exception {
        job.answers.put("/openaccess/user/login", "{\"success\":true,\"data\":{\"oauth_token\":\"tk\",\"oauth_token_secret\":\"sc\","
                + "\"eid\":\"100\",\"openId\":\"u1\",\"userName\":\"13800000000\",\"isMobileFirstLogin\":true}}");
        job.answers.put("/openaccess/newrest/getFollowFunctions", "{\"success\":true,\"data\":[\"销售\",\"研发\"]}");
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();

        Intent asked = JobServer.nextStarted(home, ContactCompleteNameActivity.class);
        ContactCompleteNameActivity name = Robolectric.buildActivity(ContactCompleteNameActivity.class, asked).setup().get();
        ((EditText) name.findViewById(R.id.password)).setText("李四");
        name.findViewById(R.id.btn_next).performClick();
        Intent next = JobServer.nextStarted(name, ContactPersonInfoCompleteActivity.class);
        assertEquals("李四", new JSONObject(job.bodyOf("/openaccess/newrest/changeUserName")).getString("name"));

        ContactPersonInfoCompleteActivity profile = Robolectric.buildActivity(ContactPersonInfoCompleteActivity.class, next).setup().get();
        ViewGroup tags = profile.findViewById(R.id.contact_personinfo_complete_tags);
        JobServer.waitUntil(() -> tags.getChildCount() == 2);
        tags.getChildAt(1).findViewById(R.id.tv_tags_valus).performClick();
        profile.findViewById(R.id.contact_personinfo_complete_btn).performClick();
        JobServer.waitUntil(profile::isFinishing);
        JSONObject saved = new JSONObject(job.bodyOf("/openaccess/newrest/saveUserInfos"));
        assertEquals("李四", saved.getString("userName"));
        assertEquals("研发", saved.getString("functions"));
    }
}
