/*
 * Runs NormalDownloadRequest through NetworkManager against a local MockWebServer and records the
 * callback events as strings in one list. The assertions follow performRequest with no waiting, so
 * the test relies on the download and its callbacks having finished when performRequest returns.
 * One test checks that a 200 body overwrites a longer existing file and ends with progress 100,
 * then success. The other checks that a 404 gives only a failure and creates no file.
 */
package com.galvonex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.networksdk.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A file download (mini-app packages, chat files) against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NormalDownloadRequestTest {

    private MockWebServer server;
    /**
     * JUnit makes a new test instance for each test method, so events never carry over between
     * tests.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each event is recorded as text: "ok " plus the path, "fail", or the progress number.
     */
    private final AbsDownloadFileRequest.DownloadCallback callback = new AbsDownloadFileRequest.DownloadCallback() {
        @Override
        public void onSuccess(String path) {
            events.add("ok " + path);
        }

        @Override
        public void onFailure() {
            events.add("fail");
        }

        @Override
        public void onProgress(int progress) {
            events.add(String.valueOf(progress));
        }
    };

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadReplacesTheFileWithTheBodyAndReportsProgressThenSuccess() throws Exception {
        server.enqueue(new MockResponse().setBody("package-bytes"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/app.zip");
        file.getParentFile().mkdirs();
        // The old content is longer than the new body. If the download wrote over the file without
        // truncating it, leftover bytes would remain and the equality check below would fail.
        Files.write(file.toPath(), "old data that is longer".getBytes(StandardCharsets.UTF_8));

        NetworkManager.getInstance().performRequest(
                new NormalDownloadRequest(server.url("/app.zip").toString(), callback, file.getPath()));

        assertEquals("package-bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Only the last two events are fixed, progress 100 and then success with the path. Earlier
        // progress values may vary.
        assertEquals("100", events.get(events.size() - 2));
        assertEquals("ok " + file.getPath(), events.get(events.size() - 1));
    }

    @Test
    public void aStatusOtherThan200FailsWithoutTouchingTheFile() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // The file is never created beforehand, so its absence afterwards shows that a failed
        // download writes nothing.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.zip");

        NetworkManager.getInstance().performRequest(
                new NormalDownloadRequest(server.url("/missing.zip").toString(), callback, file.getPath()));

        // The whole list is exactly one "fail"; no progress is reported for a 404.
        assertEquals("[fail]", events.toString());
        assertFalse(file.exists());
        // takeRequest confirms that the request reached the server with the given path.
        assertTrue(server.takeRequest().getPath().endsWith("/missing.zip"));
    }
}
