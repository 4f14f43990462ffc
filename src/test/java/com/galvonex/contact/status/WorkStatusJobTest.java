package com.galvonex.contact.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.Me;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My work status: the server's statuses are listed, a refused pick stays, an accepted one is kept. */
@RunWith(RobolectricTestRunner.class)
public class WorkStatusJobTest {

    private static final String CHANGE = "/gateway/statusUserService/status/changeStatus";

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        job.logIn();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    @Test
    public void aPickedStatusIsSavedOnceTheServerTakesIt() throws Exception {
        job.answers.put("/gateway/statusUserService/status/getStatus", "{\"success\":true,\"data\":["
                + "{\"status\":\"在岗\",\"emoji\":\"1\",\"type\":\"system\"},{\"status\":\"出差\",\"emoji\":\"2\",\"type\":\"system\"}]}");
        job.answers.put(CHANGE, "{\"success\":false,\"errorCode\":1,\"error\":\"状态服务繁忙\"}");
        PersonalWorkStatusActivity page = Robolectric.buildActivity(PersonalWorkStatusActivity.class).setup().get();
        ListView statuses = page.findViewById(R.id.lv_workstatus);
        JobServer.waitUntil(() -> statuses.getAdapter().getCount() == 2);

        statuses.performItemClick(null, 1, 1);
        JobServer.waitUntil(() -> "状态服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());

        job.answers.put(CHANGE, JobServer.OK_EMPTY);
        statuses.performItemClick(null, 1, 1);
        JobServer.waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(Me.get().workStatusJson, Me.get().workStatusJson.contains("出差"));
        assertTrue(job.bodyOf(CHANGE).contains("type=system"));
    }
}
