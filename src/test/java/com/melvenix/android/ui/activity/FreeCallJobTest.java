package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A freecall link: the waiting page shows the server's refusal, and otherwise listens for the call-back to answer it. */
@RunWith(RobolectricTestRunner.class)
public class FreeCallJobTest {

    private static final String CALL = "/openaccess/newrest/smartCall";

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
    public void aRefusedCallShowsWhyAndAnAcceptedOneWaits() throws Exception {
        Intent link = job.logIn().setData(Uri.parse("cloudhub://freecall?phone=13900000000&receiverid=u2"));
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, link).setup().get();
        Intent waiting = JobServer.nextStarted(home, FreeCallWaitingActivity.class);

        job.answers.put(CALL, "{\"success\":false,\"errorCode\":1,\"error\":\"对方号码不可用\"}");
        FreeCallWaitingActivity refused = Robolectric.buildActivity(FreeCallWaitingActivity.class, waiting).setup().get();
        TextView reason = refused.findViewById(R.id.tv_call_failed_reason);
        JobServer.waitUntil(() -> "对方号码不可用".equals(reason.getText().toString()));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.layout_call_failed).getVisibility());
        String sent = job.bodyOf(CALL);
        assertTrue(sent, sent.contains("13900000000") && sent.contains("u2"));

        job.answers.put(CALL, JobServer.OK_EMPTY);
        FreeCallWaitingActivity accepted = Robolectric.buildActivity(FreeCallWaitingActivity.class, waiting).setup().get();
        TelephonyManager phone = (TelephonyManager) accepted.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        JobServer.waitUntil(() -> shadowOf(phone).getListener() != null);
        assertEquals(View.GONE, accepted.findViewById(R.id.layout_call_failed).getVisibility());
        assertFalse(accepted.isFinishing());
    }
}
