package com.galvonex.ui.activity.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An admin grants an app to the people of a permission type: the types, then the apps' switches. */
@RunWith(RobolectricTestRunner.class)
public class AppPermissionJobTest {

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
    public void anAppIsGrantedToAPermissionType() throws Exception {
        job.answers.put("/openapi/client/v1/authorization/rest/authtype/list",
                "{\"success\":true,\"data\":[{\"name\":\"外部联系人\",\"type\":3,\"desc\":\"可使用的应用\"}]}");
        job.answers.put("/openapi/client/v1/authorization/rest/personauth/list",
                "{\"success\":true,\"data\":[{\"appName\":\"审批\",\"appId\":\"a7\",\"status\":0}]}");

        AppPermissionSettingActivity types = Robolectric.buildActivity(AppPermissionSettingActivity.class).setup().get();
        View type = JobServer.rowOf(types.findViewById(R.id.rv_auth_type_list), 0);
        assertEquals("外部联系人", ((TextView) type.findViewById(R.id.left_text)).getText().toString());
        type.performClick();

        AppPersonAuthActivity apps = Robolectric.buildActivity(AppPersonAuthActivity.class,
                JobServer.nextStarted(types, AppPersonAuthActivity.class)).setup().get();
        View app = JobServer.rowOf(apps.findViewById(R.id.rv_auth_type_list), 0);
        assertEquals("审批", ((TextView) app.findViewById(R.id.left_text)).getText().toString());
        app.performClick();

        JobServer.waitUntil(() -> job.bodyOf("/openapi/client/v1/authorization/rest/personauth/update") != null);
        String update = job.bodyOf("/openapi/client/v1/authorization/rest/personauth/update");
        assertTrue(update, update.contains("\"appId\":\"a7\"") && update.contains("\"type\":3") && update.contains("\"status\":1"));
    }
}
