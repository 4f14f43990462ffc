package com.galvonex.newappcenter.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.JobServer;
import com.melvenix.android.ui.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Who may use an app: the scope screen opens with the app's name and saves the scope the server gave. */
@RunWith(RobolectricTestRunner.class)
public class AppModifyScopeActivityTest {

    @Test
    public void theScopeScreenShowsTheAppAndSavesItsScope() throws Exception {
        JobServer job = JobServer.start();
        try {
            job.answers.put("/openaccess/lightapp/getOpenAppAuth", "{\"success\":true,\"data\":{\"openType\":1}}");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            AppModifyScopeActivity.start(caller, "101", "审批", false);
            Intent open = shadowOf(caller).getNextStartedActivity();
            AppModifyScopeActivity scope = Robolectric.buildActivity(AppModifyScopeActivity.class, open).setup().get();
            TitleBar bar = scope.getTitleBar();
            assertEquals("审批", bar.getTopTitle());
            JobServer.waitUntil(() -> scope.getPermissionEntity() != null);

            bar.getTopRightBtn().performClick();
            JobServer.waitUntil(() -> job.bodyOf("/openaccess/lightapp/setOpenAppAuth") != null);
            assertTrue(job.bodyOf("/openaccess/lightapp/setOpenAppAuth").contains("101"));
        } finally {
            job.shutdown();
        }
    }
}
