/*
 * Drives the bridge's startSignFeedback call from the page through the feedback screen and back.
 * The bridge parses the call and launches the feedback screen for a result. That screen refuses a
 * send with no reason picked, posts a picked reason to the attendance form path and finishes. Its
 * result, handed back to the bridge, makes the bridge write a script into the page. setUp gives
 * each test a freshly started, logged-in JobServer, and tearDown shuts it down.
 */
package com.galvonex.checkin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import com.galvonex.web.core.DefaultWebBridge;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The check-in page's startSignFeedback: the feedback screen refuses an empty reason, sends a picked one and answers the page. */
@RunWith(RobolectricTestRunner.class)
public class CheckInFeedbackJobTest {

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
    public void anEmptyReasonIsRefusedAndAPickedOneIsSent() throws Exception {
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        JobServer.Page page = new JobServer.Page();
        DefaultWebBridge bridge = new DefaultWebBridge(web, page);
        // The call is the scheme, the method name, a callback id and the URL-encoded JSON
        // parameters; the parameters carry the sign id, the feedback type and the comma-separated
        // reasons.
        bridge.parse("xuntong:startSignFeedback:3:" + Uri.encode(
                "{\"feedbackType\":\"late\",\"signId\":\"s1\",\"exceptionFeedbackReason\":\"堵车,生病\"}"));
        ShadowActivity.IntentForResult started = JobServer.nextStartedForResult(web, MobileCheckInFeedbackActivity.class);
        MobileCheckInFeedbackActivity feedback = Robolectric.buildActivity(MobileCheckInFeedbackActivity.class, started.intent).setup().get();

        // Sending before any reason is picked must only toast; requestTo returning null shows
        // nothing reached the form path.
        feedback.getTitleBar().getTopRightBtn().performClick();
        assertEquals("请填写反馈原因", ShadowToast.getTextOfLatestToast());
        // The form path embeds the logged-in eid, so it is built the same way for both checks.
        String form = "/snsapi/" + AppConfig2.getEid() + "/attendance/";
        assertNull(job.requestTo(form));

        ((ViewGroup) feedback.findViewById(R.id.tags_view)).getChildAt(0).performClick();
        feedback.getTitleBar().getTopRightBtn().performClick();
        // The send is asynchronous; the screen finishes only after its request completes, so the
        // body is read only after that point.
        JobServer.waitUntil(feedback::isFinishing);
        String sent = job.bodyOf(form);
        assertTrue(sent, sent.contains("signId=s1") && sent.contains("feedbackType=late") && sent.contains("feedbackContent=%E5%A0%B5%E8%BD%A6"));
        // Separately built activities do not pass results to each other, so the screen's result
        // code and intent go to the bridge by hand, under the request code it launched with.
        bridge.onActivityResult(started.requestCode, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());
        JobServer.waitUntil(() -> !page.scripts.isEmpty());
        // The page's callback is accepted whether success is serialized as a boolean or as a
        // string.
        assertTrue(page.scripts.get(0), page.scripts.get(0).contains("\"success\":true") || page.scripts.get(0).contains("\"success\":\"true\""));
    }
}
