/*
 * Runs the NetworkManager singleton against a MockWebServer started fresh for each test. Requests
 * are PureJSONRequest, GeneralGETRequest or MultipartRequest subclasses, sent three ways: by
 * enqueue with a callback collected by Outcome, by synchronous performRequest returning a
 * Response, and by rxRequest as an observable. The assertions look both at what the caller gets
 * back and at what the server recorded. Because the manager is shared, state a test sets on it,
 * such as the OAuth token, is reset in tearDown.
 */
package com.galvonex.networksdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.exception.CanceledException;
import com.galvonex.networksdk.exception.ConnectionException;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.okhttp.OkHttpUtil;
import com.galvonex.networksdk.request.GeneralGETRequest;
import com.galvonex.networksdk.request.MultipartRequest;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The network layer's jobs against a server on this machine: a JSON request and its envelope, a
 * GET with query parameters, the error paths, cancelling, OAuth signing and the server clock.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Each test queues its responses before sending, and MockWebServer answers them in order.
     */
    private MockWebServer server;

    /** Posts {"name": name} and gives the data's "id". */
    private class NameRequest extends PureJSONRequest<String> {
        /**
         * An inner class, so the path is resolved against this test's server; tests pass a null
         * callback when they use performRequest, which returns the Response instead.
         */
        NameRequest(String path, Response.ResponseCallback<String> callback) {
            super(server.url(path).toString(), callback);
        }

        @Override
        public String getPureJSON() throws JSONException {
            return new JSONObject().put("name", "张三").toString();
        }

        @Override
        protected String parse(String data) throws ParseException {
            // Reads id from the data text; a JSONException, from bad JSON or a missing id, is
            // rethrown as ParseException.
            try {
                return new JSONObject(data).getString("id");
            } catch (JSONException e) {
                throw new ParseException(e);
            }
        }
    }

    /**
     * Records an enqueued request's outcome in an AtomicReference: the result on success, the
     * NetworkException on failure.
     */
    private static class Outcome<T> extends Response.ResponseCallback<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        protected void onSuccess(T result) {
            // A null result is stored as an empty string, because null in the reference means
            // nothing has arrived and await would keep waiting.
            value.set(result == null ? "" : result);
        }

        @Override
        protected void onFail(NetworkException error) {
            value.set(error);
        }

        Object await() throws InterruptedException {
            // Up to 500 rounds of running queued main-looper tasks and then sleeping 10 ms, about
            // 5 s in all; the idle lets callbacks posted to the main thread run. Returns null if
            // nothing arrived in that time.
            for (int i = 0; i < 500 && value.get() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return value.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the token on the shared singleton so a later test's requests are not
        // OAuth-signed.
        NetworkManager.getInstance().setTokenWithSecret(null, null);
        server.shutdown();
    }

    @Test
    public void enqueuedJsonRequestPostsItsBodyAndDeliversParsedDataOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"id\":\"p1\"}}"));
        NetworkManager.getInstance().setUserAgent("yzj-test");
        Outcome<String> outcome = new Outcome<>();

        // enqueue returns the request id at once; the same id travels in the X-Request-Id header.
        String requestId = NetworkManager.getInstance().enqueue(new NameRequest("/openaccess/user/add", outcome));

        assertEquals("p1", outcome.await());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("/openaccess/user/add", recorded.getPath());
        assertEquals("{\"name\":\"张三\"}", recorded.getBody().readUtf8());
        assertTrue(recorded.getHeader("Content-Type").startsWith("application/json"));
        // The user agent set above comes first, followed by ;lang: and a language part.
        assertTrue(recorded.getHeader("User-Agent").startsWith("yzj-test;lang:"));
        assertEquals(requestId, recorded.getHeader("X-Request-Id"));
    }

    @Test
    public void serverEnvelopeFailuresBecomeServerExceptionsWithCodeAndMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"errorCode\":2,\"error\":\"会话超时\"}"));
        // errorCode may be a number or a string, and "1001" is read as 1001; the message comes
        // from error or errorMessage, and data is kept as raw JSON text on the ServerException.
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"errorCode\":\"1001\",\"errorMessage\":\"需要申请\",\"data\":{\"a\":1}}"));
        server.enqueue(new MockResponse().setBody("<html>not json</html>"));

        // performRequest is synchronous; the three queued responses go to /a, /b and /c in send
        // order.
        Response<String> timeout = NetworkManager.getInstance().performRequest(new NameRequest("/a", null));
        Response<String> apply = NetworkManager.getInstance().performRequest(new NameRequest("/b", null));
        Response<String> garbage = NetworkManager.getInstance().performRequest(new NameRequest("/c", null));

        assertFalse(timeout.isSuccess());
        assertTrue(timeout.getError() instanceof ServerException);
        assertEquals(2, timeout.getError().getErrorCode());
        assertEquals("会话超时", timeout.getError().getErrorMessage());
        assertEquals(1001, apply.getError().getErrorCode());
        assertEquals("需要申请", apply.getError().getErrorMessage());
        assertEquals("{\"a\":1}", ((ServerException) apply.getError()).getData());
        assertFalse(garbage.isSuccess());
        // A body that is not JSON still fails, but not as a ServerException.
        assertFalse(garbage.getError() instanceof ServerException);
    }

    @Test
    public void aSuccessWhoseErrorCodeIsNullGivesItsData() throws Exception {
        // An explicit null errorCode beside success true must not turn the answer into a failure.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"errorCode\":null,\"data\":{\"id\":\"p1\"}}"));

        Response<String> response = NetworkManager.getInstance().performRequest(new NameRequest("/openaccess/user/add", null));

        assertEquals("p1", response.getResult());
    }

    @Test
    public void getRequestSendsItsParamsInTheQueryAndRxGivesTheResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":\"ok\"}"));
        GeneralGETRequest request = new GeneralGETRequest(server.url("/notice").toString(), null) {
            @Override
            public Map<String, String> getParams() {
                return Collections.singletonMap("since", "42");
            }
        };

        // rxRequest gives an observable of the Response; blockingFirst waits for its first item.
        Response<String> response = NetworkManager.getInstance().rxRequest(request).blockingFirst();

        assertEquals("ok", response.getResult());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        // The params of a GET become the query string.
        assertEquals("/notice?since=42", recorded.getPath());
    }

    @Test
    public void unreachableServerAndCancelledRequestDeliverTheirOwnExceptions() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"id\":\"late\"}}")
                .setHeadersDelay(5, TimeUnit.SECONDS));
        Outcome<String> cancelled = new Outcome<>();
        String requestId = NetworkManager.getInstance().enqueue(new NameRequest("/slow", cancelled));
        // takeRequest blocks until the server has received the request, so the cancel hits a call
        // already in flight.
        server.takeRequest();
        NetworkManager.getInstance().cancelRequest(requestId);
        assertTrue(cancelled.await() instanceof CanceledException);

        String deadUrl = server.url("/gone").toString();
        // With the server shut down nothing listens on its port, so the request cannot connect.
        server.shutdown();
        Response<String> response = NetworkManager.getInstance().performRequest(new GeneralGETRequest(deadUrl, null));
        assertTrue(response.getError() instanceof ConnectionException);
    }

    @Test
    public void requestsAreOAuthSignedOnlyOnceATokenIsSet() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"id\":\"1\"}}"));
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"id\":\"2\"}}"));

        NetworkManager.getInstance().performRequest(new NameRequest("/unsigned", null));
        NetworkManager.getInstance().setTokenWithSecret("token1", "secret1");
        NetworkManager.getInstance().performRequest(new NameRequest("/signed", null));

        // Requests are taken in send order: the one before the token carries no Authorization
        // header, and the one after carries an OAuth header naming the token and holding a
        // signature.
        assertNull(server.takeRequest().getHeader("Authorization"));
        String authorization = server.takeRequest().getHeader("Authorization");
        assertNotNull(authorization);
        assertTrue(authorization.startsWith("OAuth "));
        assertTrue(authorization.contains("oauth_token=\"token1\""));
        assertTrue(authorization.contains("oauth_signature="));
    }

    @Test
    public void multipartUploadSendsParamsAndFileAndReportsProgressUpTo100() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":\"f1\"}"));
        final File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64 * 1024]);
        }
        MultipartRequest<String> request = new MultipartRequest<String>(1, server.url("/upload").toString(), null) {
            @Override
            public Map<String, List<String>> getFilePaths() {
                return Collections.singletonMap("file", Collections.singletonList(file.getAbsolutePath()));
            }

            @Override
            public Map<String, String> getParams() {
                return Collections.singletonMap("bizType", "xuntong");
            }

            @Override
            protected String parse(String data) {
                return data;
            }
        };
        // Holds the last progress value reported; the upload must end at 100.
        final AtomicReference<Integer> progress = new AtomicReference<>(0);
        request.setProgressListener(new NetworkListeners.ProgressListener() {
            @Override
            public void onRequestProgress(int value) {
                progress.set(value);
            }
        });

        Response<String> response = NetworkManager.getInstance().performRequest(request);

        assertEquals("f1", response.getResult());
        assertEquals(Integer.valueOf(100), progress.get());
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("name=\"bizType\""));
        // Params and files go as separate form-data parts; the file part is named by its map key
        // and carries the file's name.
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
    }

    @Test
    public void threeFilesUnderOneKeyGoAsNumberedParts() throws Exception {
        // Three empty temp files listed under the one key, file.
        final List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = File.createTempFile("photo", ".jpg");
            paths.add(file.getAbsolutePath());
        }
        MultipartRequest<String> request = new MultipartRequest<String>(1, server.url("/upload").toString(), null) {
            @Override
            public Map<String, List<String>> getFilePaths() {
                return Collections.singletonMap("file", paths);
            }

            @Override
            protected String parse(String data) {
                return data;
            }
        };
        Buffer body = new Buffer();
        // The request is only built, not sent: its body is written to a Buffer and read back as
        // text.
        OkHttpUtil.buildRequest(request, null, null).body().writeTo(body);
        String sent = body.readUtf8();
        assertTrue(sent.contains("name=\"file\";"));
        // Under one key, the first file keeps the key and the rest are numbered from 1, giving
        // file, file1 and file2.
        assertTrue(sent.contains("name=\"file1\";"));
        assertTrue(sent.contains("name=\"file2\";"));
    }

    @Test
    public void serverDateHeaderSetsTheServerClock() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"id\":\"1\"}}")
                .setHeader("Date", "Tue, 01 Jan 2030 00:00:00 GMT"));

        NetworkManager.getInstance().performRequest(new NameRequest("/time", null));

        long serverTime = NetworkConfig.getInstance().getServerTime();
        // The clock is taken from the response's Date header: 1893456000000 is that instant in
        // epoch milliseconds, and the check allows up to 5000 ms of difference either way.
        assertTrue(Math.abs(serverTime - 1893456000000L) < 5000);
    }
}
