package com.galvonex.ad.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.galvonex.web.ui.WebActivity;
import com.galvonex.web.ui.WebParams;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.dao.AdDao;
import com.melvenix.android.ui.activity.StartActivityTest;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pop-up ad the server gives at login (stubs/server/company.json) shows over the home screen, and its tap opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class PopAdJobTest extends StandInSession {

    @Test
    public void theAdShowsOnTheHomeScreenAndItsTapOpensItsPage() throws Exception {
        Intent login = job.logIn();
        JobServer.waitUntil(() -> !AdDao.getInstance().getAdLists("pop", false).isEmpty());
        Robolectric.buildActivity(HomeMainFragmentActivity.class, login).setup();
        JobServer.waitUntil(() -> StartActivityTest.showing(PopAdDialog.class) != null);

        // the screen the dialog shows over (a home an earlier test left may still hold the one dialog)
        Dialog ad = StartActivityTest.showing(PopAdDialog.class);
        Activity shownOver = (Activity) ((ContextWrapper) ad.getContext()).getBaseContext();
        ad.findViewById(R.id.iv_photo).performClick();
        Intent page = JobServer.nextStarted(shownOver, WebActivity.class);
        assertEquals("https://www.example.com/welfare", ((WebParams) page.getSerializableExtra("WebParams")).getUrlParams());
    }
}
