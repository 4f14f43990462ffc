package com.galvonex.ad.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;

import com.galvonex.web.ui.WebActivity;
import com.galvonex.web.ui.WebParams;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.AdDao;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pop-up ad the server gives at login shows over the home screen, and its tap opens its page. */
@RunWith(RobolectricTestRunner.class)
public class PopAdJobTest {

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
    public void theAdShowsOnTheHomeScreenAndItsTapOpensItsPage() throws Exception {
        job.answers.put("/openaccess/ad/getAds", "{\"success\":true,\"data\":[{\"id\":\"1\",\"module\":\"pop\",\"ads\":[{\"key\":\"a1\","
                + "\"location\":\"pop\",\"pictureUrl\":\"" + job.server.url("/ad.png") + "\",\"detailUrl\":\"https://ad.example/spring\",\"canClose\":true}]}]}");
        Intent login = job.logIn();
        JobServer.waitUntil(() -> !AdDao.getInstance().getAdLists("pop", false).isEmpty());
        Robolectric.buildActivity(HomeMainFragmentActivity.class, login).setup();
        JobServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PopAdDialog && ShadowDialog.getLatestDialog().isShowing());

        // the screen the dialog shows over (a home an earlier test left may still hold the one dialog)
        Activity shownOver = (Activity) ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_photo).performClick();
        Intent page = JobServer.nextStarted(shownOver, WebActivity.class);
        assertEquals("https://ad.example/spring", ((WebParams) page.getSerializableExtra("WebParams")).getUrlParams());
    }
}
