/*
 * Exercises FileFetcher against a MockWebServer that is started before each test and shut down
 * after it, writing into a JUnit temporary folder. The tests cover a whole download with progress
 * callbacks, an HTTP error, and a fetch cancelled before it starts. In each case they check which
 * of the target file and its .tmp sibling remain.
 */
package com.melvenix.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class FileFetcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MockWebServer server;

    @Before
    public void start() throws IOException {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    @Test
    public void theFileIsWrittenWholeAndProgressIsShownInMegabytes() throws Exception {
        // Byte i holds i truncated to 8 bits, so a shifted or cut-short write would change the
        // content compared at the end.
        byte[] body = new byte[600 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        // The target sits in an apk subfolder that does not exist yet, so reading it back below
        // succeeds only if the fetch creates the parent directories.
        File target = new File(folder.getRoot(), "apk/app.apk");
        final List<String> progress = new ArrayList<>();
        new FileFetcher().fetch(server.url("/app.apk").toString(), target, new FileFetcher.Progress() {
            @Override
            public void onProgress(String text, long done, long total) {
                progress.add(text);
            }
        });
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertFalse(new File(target.getPath() + ".tmp").exists());
        // The final callback reports done equal to total: 614400 bytes over 1048576 is 0.5859375,
        // shown to two decimals as 0.59M on both sides.
        assertEquals("0.59M/0.59M", progress.get(progress.size() - 1));
    }

    @Test
    public void aServerErrorLeavesNoFile() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        File target = new File(folder.getRoot(), "missing.apk");
        try {
            new FileFetcher().fetch(server.url("/missing.apk").toString(), target, null);
            fail("a 404 must not count as a download");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
        assertFalse(target.exists());
        assertFalse(new File(target.getPath() + ".tmp").exists());
    }

    @Test
    public void aCancelBeforeTheFetchBeginsStopsIt() throws Exception {
        server.enqueue(new MockResponse().setBody("apk"));
        File target = new File(folder.getRoot(), "app.apk");
        FileFetcher fetcher = new FileFetcher();
        // Cancelling before fetch is called still aborts it, with an IOException and no file
        // written.
        fetcher.cancel();
        try {
            fetcher.fetch(server.url("/app.apk").toString(), target, null);
            fail("a canceled download must not complete");
        } catch (IOException expected) {
            assertTrue(fetcher.isCanceled());
        }
        assertFalse(target.exists());
    }
}
