/*
 * Logs in before each test through StandInSession's job, then opens PersonalWorkStatusActivity and
 * waits for its three statuses. The test taps the second status and waits for the screen to
 * finish. The pick counts as kept when the result is RESULT_OK and Me's workStatusJson contains
 * the chosen status text.
 */
package com.galvonex.contact.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.Me;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My work status, on the stand-in: the company's statuses are listed, a picked one is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class WorkStatusJobTest extends StandInSession {

    @Before
    public void setUp() throws Exception {
        job.logIn();
    }

    @Test
    public void aPickedStatusIsSavedOnceTheServerTakesIt() throws Exception {
        PersonalWorkStatusActivity page = Robolectric.buildActivity(PersonalWorkStatusActivity.class).setup().get();
        ListView statuses = page.findViewById(R.id.lv_workstatus);
        // The statuses come from a server answer, so the test polls until exactly three rows are
        // listed.
        JobServer.waitUntil(() -> statuses.getAdapter().getCount() == 3);

        // Position 1 is the second status; the id argument is passed as 1 as well.
        statuses.performItemClick(null, 1, 1);
        // The screen finishing is the signal that the save round trip is over, so the result code
        // is read only after that.
        JobServer.waitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The stored JSON is the failure message, so a wrong status shows what was actually kept.
        assertTrue(Me.get().workStatusJson, Me.get().workStatusJson.contains("On a trip"));
    }
}
