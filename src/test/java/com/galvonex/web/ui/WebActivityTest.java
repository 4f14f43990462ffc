/*
 * Tests the web screens against JobServer's local MockWebServer, which is started fresh before
 * each test and shut down after it, so every URL and answer comes from that server. WebLauncher is
 * called from a plain caller activity, and the intent it starts is used to build WebActivity; the
 * title bar, close button, layout and JavaScript bridge are then checked on it. The preview test
 * turns file preview on through TeamPrefs, answers the file-detail path with a preview URL, and
 * follows the preview button into WebFilePreviewActivity.
 */
package com.galvonex.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.WebFilePreviewActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.view.TitleBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The web screen: a web page opens under its title bar, and a file is previewed online in it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        // JobServer.start first ends any session an earlier test left, then points the app's
        // endpoint, hosts and request senders at the new server.
        job = JobServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // shutdown closes the test's windows, waits for the IM executors, and clears the stored
        // session data, so the next test starts signed out with empty tables.
        job.shutdown();
    }

    @Test
    public void aWebPageOpensUnderItsTitleBar() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // openUrlTitled starts an activity from the caller and does not return the intent, so the
        // intent is taken from the caller's shadow.
        WebLauncher.openUrlTitled(caller, job.server.url("/help").toString(), "帮助");
        Intent open = shadowOf(caller).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        TitleBar bar = web.findViewById(R.id.titlebar);
        assertEquals("帮助", bar.getTopTitle());
        assertEquals(View.VISIBLE, bar.getBtn_close().getVisibility());
        // Idling the main looper lets the pending layout pass run before view positions are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The content's top at or below the bar's bottom shows the page is placed under the title
        // bar and not covered by it.
        assertTrue(bar.getHeight() > 0 && web.findViewById(R.id.act_web_content).getTop() >= bar.getBottom());
        bar.getBtn_close().performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aPagesClearHistoryCallClearsItAndStaysOnThePage() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebLauncher.openUrlTitled(caller, job.server.url("/help").toString(), "帮助");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowWebView page = shadowOf((WebView) web.getWebControl().getWebView());
        // Two history entries make both clearing and any going back observable on the shadow.
        page.pushEntryToHistory(job.server.url("/help").toString());
        page.pushEntryToHistory(job.server.url("/help/next").toString());
        // ui.navigate with type 0, as the page's bridge script sends it
        web.getWebControl().getJsBridge().parse("cloudhub://ui:5/navigate?" + Uri.encode("{\"type\":0}"));
        // The 5 in the bridge URL comes back as the callback's first argument; String.valueOf
        // turns a not-yet-evaluated null into text, so the check can run before any script exists.
        JobServer.waitUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("callback(5,"));
        assertTrue(page.wasClearHistoryCalled());
        // No goBack call means the page stayed where it was while its history was cleared.
        assertEquals(0, page.getGoBackInvocations());
    }

    @Test
    public void aFileIsPreviewedOnlineWithItsFileActions() throws Exception {
        // A server config with filePreview set to 1 turns online preview on for
        // FilePreviewActivity.
        TeamPrefs.applyServerConfig(new JSONObject("{\"filePreview\":1}"));
        // JobServer matches answers on the path without its query; the previewURL in the answer
        // points back at the same local server.
        job.answers.put("/docrest/doc/user/finddetailinfo", "{\"success\":true,\"data\":{\"fileId\":\"f1\","
                + "\"fileName\":\"Plan.pdf\",\"previewURL\":\"" + job.server.url("/preview/f1") + "\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)
                .putExtra("previewfile", new KdFileInfo("f1", "Plan.pdf", "pdf", 13, ""));
        Activity page = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
        View preview = page.findViewById(R.id.support_preview_text2);
        // The preview option is polled until it becomes visible, since the detail answer arrives
        // asynchronously.
        JobServer.waitUntil(() -> preview.getVisibility() == View.VISIBLE);
        preview.performClick();

        // nextStarted skips any intents the page started for other classes and returns the first
        // one for WebFilePreviewActivity.
        Intent open = JobServer.nextStarted(page, WebFilePreviewActivity.class);
        WebFilePreviewActivity web = Robolectric.buildActivity(WebFilePreviewActivity.class, open).setup().get();
        assertEquals("Plan.pdf", ((TitleBar) web.findViewById(R.id.titlebar)).getTopTitle());
        // With the preview open, both the open-elsewhere and collect actions are expected to be
        // visible.
        assertEquals(View.VISIBLE, web.findViewById(R.id.open_file_else).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.collect_file).getVisibility());
    }
}
