/*
 * Runs the app center's sync, add-app and search code against a JobServer that is started before
 * each test and shut down after it. Its answers map is keyed by request path. Each test first puts
 * the canned JSON for a path, then triggers the code. It then checks what the server recorded
 * (requestTo, bodyOf) or what reached the callback, a dialog or the LiveData. waitUntil holds an
 * assertion back until the background work has shown its effect.
 */
package com.galvonex.newappcenter.ui;

import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.appcenter.helper.AppOpenHelper;
import com.galvonex.newappcenter.ui.search.AppSearchViewModel;
import com.galvonex.newappcenter.util.UserAppsSyncer;
import com.galvonex.room.appcenter.AppEntity;
import com.jgxxjs.yzj.JobServer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app center's rules against given answers: an app list change fetched only when newer, an app that must be applied for, a search answered late. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterRulesTest {

    /**
     * The user-apps endpoint path is used both as the key of its canned answer and to ask the
     * server whether a request reached it.
     */
    private static final String USER_APPS = "/gateway/appservice/userapp/userAllApps";

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    /**
     * Only the id and name are set; every other field of the entity keeps its default.
     */
    private static AppEntity app(String id, String name) {
        AppEntity app = new AppEntity();
        app.setAppId(id);
        app.setAppName(name);
        return app;
    }

    @Test
    public void anAppListChangeIsFetchedOnlyWhenItsTimeIsNewerThanTheStoredOne() {
        // An empty success list, so a fetch, when one happens, changes nothing but the stored
        // time.
        job.answers.put(USER_APPS, "{\"success\":true,\"data\":[]}");
        CurrentUser.getInstance().setAppSubTime("2024-05-01 10:00:00");
        // The pushed time is earlier than the stored one, so no request may reach the endpoint and
        // requestTo gives null.
        UserAppsSyncer.INSTANCE.queryListAppFromUserTask("2024-04-30 09:00:00");
        assertNull(job.requestTo(USER_APPS));

        // A pushed time later than the stored one must trigger the fetch. The stored time is then
        // expected to be the pushed one.
        UserAppsSyncer.INSTANCE.queryListAppFromUserTask("2024-05-02 08:00:00");
        assertNotNull(job.requestTo(USER_APPS));
        assertEquals("2024-05-02 08:00:00", CurrentUser.getInstance().getAppSubTime());
    }

    @Test
    public void addingAnAppSendsItsIdAndACode4001OffersToApplyInstead() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback appends a tagged string in call order. The assertions can then check both
        // which callbacks fired and how many did.
        final List<String> results = new ArrayList<>();
        AppOpenHelper.AppOpenCallback callback = new AppOpenHelper.AppOpenCallback() {
            @Override
            public void onSuccess(String appId) {
                results.add("sent " + appId);
            }

            @Override
            public void onFinished(boolean isSuccess) {
                results.add("finished " + isSuccess);
            }

            @Override
            public void onError(String errorMsg) {
                results.add("error " + errorMsg);
            }
        };
        // Code 0 inside a successful envelope is the plain success case.
        job.answers.put("/3gol/addAppToUser.action", "{\"success\":true,\"data\":{\"code\":0}}");
        AppOpenHelper.addAppToUser(activity, app("101", "审批"), callback);
        // Exactly one event is expected, onFinished(true). The single-entry list shows that
        // onSuccess is not called on this path.
        waitUntil(() -> results.size() == 1);
        assertEquals("finished true", results.get(0));
        // The request body carries the id under "appIds" as a string value.
        assertTrue(job.bodyOf("/3gol/addAppToUser.action").contains("\"appIds\":\"101\""));

        // The same endpoint now answers code 4001 with a message.
        job.answers.put("/3gol/addAppToUser.action", "{\"success\":true,\"data\":{\"code\":4001,\"msg\":\"需要申请\"}}");
        AppOpenHelper.addAppToUser(activity, app("102", "请假"), callback);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // With code 4001 no callback fires, so the count stays at one, and a dialog is shown
        // instead.
        assertEquals(1, results.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSlowAnswerForAnEarlierSearchDoesNotReplaceTheAppsOfTheLaterOne() throws Exception {
        // A dispatcher replaces the answers map for this test so that each search can be answered
        // by its keyword. Each answer is a one-app list.
        job.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // the answer for "sp" comes a second after the one for "qj"
                boolean first = request.getBody().readUtf8().contains("key=sp");
                return new MockResponse().setBodyDelay(first ? 1000 : 0, TimeUnit.MILLISECONDS).setBody("{\"success\":true,\"data\":[{\"appId\":\""
                        + (first ? "101\",\"appName\":\"审批" : "102\",\"appName\":\"请假") + "\"}]}");
            }
        });
        AppSearchViewModel search = new AppSearchViewModel();
        // Both searches start back to back, so the answer for the later "qj" arrives first and the
        // one for "sp" lands after it.
        search.search("sp");
        search.search("qj");
        waitUntil(() -> search.getSearchApps().getValue() != null);
        // Forty rounds of 100 ms looper time plus 50 ms of real sleep give the delayed answer
        // about two seconds to arrive and be posted. If it could overwrite the result, it would
        // have done so before the assert.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The app of the later keyword must still be the one shown.
        assertEquals("请假", search.getSearchApps().getValue().get(0).getAppName());
    }
}
