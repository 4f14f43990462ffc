/*
 * Tests DailyAttendSignData against a MockWebServer that AppConfig.host points to, with queued
 * replies standing in for each request. The normal and shortcut listeners append what they receive
 * to results. signAndWait and the photo test's loop poll until an entry appears. One test covers a
 * confirmed sign that is stored locally. Another covers a refused one, which either gets a clock
 * token and goes to the offline table or is only reported, depending on its error code. The last
 * covers a photo sign whose loading dialog must close on success.
 */
package com.galvonex.checkin.homepage.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.data.PictureSignBean;
import com.galvonex.checkin.data.database.DASignData;
import com.galvonex.checkin.data.database.DASignHelper;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.data.database.DASignOfflineHelper;
import com.galvonex.location.data.YZJLocation;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.domain.StatusAttachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Check-in: the home page's sign-in goes to the server with the located position; a
 * confirmed sign is stored and reported, a refused one is reported or kept offline by its code.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyAttendSignDataTest {

    private MockWebServer server;
    private Activity activity;
    private DailyAttendSignData signData;
    /**
     * Shared by every callback; JUnit builds a new test instance per method, so each test starts
     * with it empty.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Every request the sign code builds is resolved against this base URL, so it reaches the
        // mock server.
        AppConfig.host = server.url("/").toString();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        signData = new DailyAttendSignData(activity);
        signData.setNormalListener(new AttendSignModel.SignCallback() {
            @Override
            public void onResult(int resultCode, String recordId, double latitude, double longitude, String feature, String ssid,
                                 String bssid, String photoIds, String configId, List<StatusAttachment> attachments, String token, long time) {
                // The code, token and time are joined into one string, so a whole callback can be
                // compared as text, such as "500 tk 1700000000000".
                results.add(resultCode + " " + token + " " + time);
            }

            @Override
            public void onLoginExpired() {
                results.add("expired");
            }

            @Override
            public void onSignSuccess(DAttendNetWrapBean signResult) {
                results.add(signResult);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void signAndWait() throws Exception {
        // Latitude 22.5, longitude 113.9, feature "A座" and configId "cfg1" are the values later
        // looked for in the request body.
        signData.startSignIn(null, 22.5, 113.9, "A座", "", "cfg1", null, "", new YZJLocation(22.5, 113.9));
        // Up to 250 rounds of 20 ms, about 5 seconds; idling the main looper delivers callbacks
        // posted back from the network thread, and the loop ends at the first result.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signInSendsThePositionThenStoresAndReportsTheRecord() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"recordId\":\"r1\",\"time\":1700000000000,\"feature\":\"A座\"}}"));
        // A second reply is queued for a follow-up request after the sign; only the first request
        // is inspected.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{}}"));
        signAndWait();

        okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
        assertEquals("/attendance-signapi/signservice/sign/signIn", request.getPath());
        // The body is form-encoded, so it is decoded before searching; otherwise the encoded "A座"
        // and other values would not match.
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("lat=22.5") && body.contains("lng=113.9") && body.contains("configId=cfg1"));
        assertEquals("r1", ((DAttendNetWrapBean) results.get(0)).getData().getRecordId());
        List<DASignData> stored = new DASignHelper(activity, "").queryAll();
        assertEquals(1, stored.size());
        assertEquals("r1", stored.get(0).recordId);
    }

    @Test
    public void aRefusedSignIsKeptOfflineWithAClockTokenUnlessItsCodeIsFinal() throws Exception {
        // A refusal with code 500 is followed by a second request whose token and time reach the
        // callback and the offline row, together with the signed latitude.
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"errorCode\":500,\"error\":\"busy\"}"));
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"token\":\"tk\",\"time\":1700000000000}}"));
        signAndWait();
        assertEquals("[500 tk 1700000000000]", results.toString());
        List<DASignOfflineData> offline = new DASignOfflineHelper(activity, "").queryAll();
        assertEquals(1, offline.size());
        assertEquals("tk", offline.get(0).xtoken);
        assertEquals(22.5, offline.get(0).lat, 0);

        results.clear();
        // With code 1004, no follow-up request is made: the callback gets an empty token and time
        // 0, hence two spaces in "[1004  0]".
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"errorCode\":1004,\"error\":\"out of range\"}"));
        signAndWait();
        assertEquals("[1004  0]", results.toString());
        // The offline table still holds only the earlier row, and the 3 requests are two from the
        // first sign and one from the second.
        assertEquals(1, new DASignOfflineHelper(activity, "").queryAll().size());
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void aConfirmedPhotoSignClosesItsLoadingDialog() throws Exception {
        // The shortcut listener records the record id on success, or the error code on failure, in
        // the same results list.
        signData.setShortcutListener(new PhotoSignPresenter.SignCallback() {
            @Override
            public void onSignError(int errorCode, String errorMessage, PictureSignBean result) {
                results.add(errorCode);
            }

            @Override
            public void onSignSuccess(PictureSignBean result) {
                results.add(result.getRecordId());
            }

            @Override
            public void onSignRetry() {
                results.add("retry");
            }
        });
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"recordId\":\"p1\",\"time\":1700000000000}}"));
        signData.startSignByPhoto(null, "f1,", 1, "A座", "cfg1", 1700000000000L);
        // The loading dialog is shown synchronously, before any reply is processed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[p1]", results.toString());
        // After the success callback has run, the same dialog must be dismissed.
        assertFalse("the loading dialog still shows", ShadowDialog.getLatestDialog().isShowing());
    }
}
