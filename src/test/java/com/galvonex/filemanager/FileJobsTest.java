package com.galvonex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.ui.activity.CollectionToCloudDiskActivity;
import com.galvonex.ui.activity.KdNormalFileListActivity;
import com.galvonex.utils.PathUtils;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.RecentFileDao;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.activity.MyFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The file jobs against a cloud disk on this machine: recent files, a folder, a download that opens, an upload. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    private static final String FILES = "[{\"fileId\":\"f1\",\"fileName\":\"Plan.pdf\",\"fileExt\":\"pdf\",\"length\":10,\"uploadTime\":\"1700000000000\"},"
            + "{\"fileId\":\"f2\",\"fileName\":\"Notes.txt\",\"fileExt\":\"txt\",\"length\":5,\"uploadTime\":\"1700000000000\"}]";

    private MockWebServer server;
    private final Map<String, String> answers = new HashMap<>();
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = answers.get(request.getPath().split("\\?")[0]);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        String host = server.url("/").toString().replaceAll("/$", "");
        AppConfig.host = host;
        AppContextHolder.setHost(host);
        NetRequestSender.setHostUrl(host);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private RecordedRequest requestTo(String path) {
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                if (r.getPath().startsWith(path)) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void recentFilesComeFromTheServerAndAreKeptForWhenItCannotBeReached() throws Exception {
        answers.put("/docrest/doc/user/showmydoc", "{\"success\":true,\"data\":{\"data\":" + FILES + "}}");
        MyFileActivity online = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = online.findViewById(R.id.myfile_recent_list);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Plan.pdf", ((KdFileInfo) list.getAdapter().getItem(1)).getFileName());
        View uploaded = list.getAdapter().getView(0, null, list).findViewById(R.id.myfile_upload);
        assertEquals(online.getString(R.string.myfile_upload_byme), ((TextView) ((ViewGroup) uploaded).getChildAt(0)).getText().toString());
        assertTrue(requestTo("/docrest/doc/user/showmydoc").getBody().readUtf8().contains("\"type\":\"recent\""));
        waitUntil(() -> new RecentFileDao("").getRecent("recent_doc").size() == 2);

        answers.clear();
        MyFileActivity offline = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView cached = offline.findViewById(R.id.myfile_recent_list);
        waitUntil(() -> cached.getAdapter().getCount() == 4);
        assertEquals("Notes.txt", ((KdFileInfo) cached.getAdapter().getItem(2)).getFileName());
    }

    @Test
    public void aCloudFolderListsTheFilesTheServerHasInIt() throws Exception {
        answers.put("/docrest/doc/user/file/list", "{\"success\":true,\"data\":" + FILES + "}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KdNormalFileListActivity.class)
                .putExtra("folderId", "d1").putExtra("selectFileMode", false);
        Activity activity = Robolectric.buildActivity(KdNormalFileListActivity.class, intent).setup().get();
        RecyclerView files = activity.findViewById(R.id.fileListRv);
        waitUntil(() -> files.getAdapter().getItemCount() == 3);

        assertTrue(requestTo("/docrest/doc/user/file/list").getPath().contains("pfolder_id=d1"));
    }

    @Test
    public void aFileIsDownloadedThenOpened() throws Exception {
        answers.put("/docrest/doc/user/downloadfile", "plan contents");
        ShadowStatFs.registerStats(PathUtils.getSavePath(), 1000, 1000, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)
                .putExtra("previewfile", new KdFileInfo("f1", "Plan.pdf", "pdf", 13, ""))
                .putExtra("startDownload", true);
        Activity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(requestTo("/docrest/doc/user/downloadfile").getPath().contains("fileId=f1"));
    }

    @Test
    public void aFailedDownloadIsReportedAndNothingOpens() throws Exception {
        ShadowStatFs.registerStats(PathUtils.getSavePath(), 1000, 1000, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)
                .putExtra("previewfile", new KdFileInfo("f9", "Gone.pdf", "pdf", 13, ""))
                .putExtra("startDownload", true);
        Activity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
        String error = activity.getString(R.string.file_download_error);
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        assertNotNull(requestTo("/docrest/doc/user/downloadfile"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSharedFileIsUploadedAndSavedToTheCloudDisk() throws Exception {
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
        Files.write(shared.toPath(), "report".getBytes(StandardCharsets.UTF_8));
        answers.put("/docrest/doc/file/uploadfile", "{\"success\":true,\"data\":[{\"fileId\":\"u1\",\"fileName\":\"report.txt\"}]}");
        answers.put("/docrest/doc/user/saveCloudDisk", "{\"success\":true}");
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClass(RuntimeEnvironment.getApplication(), CollectionToCloudDiskActivity.class);
        Activity activity = Robolectric.buildActivity(CollectionToCloudDiskActivity.class, intent).setup().get();
        waitUntil(() -> requestTo("/docrest/doc/user/saveCloudDisk") != null);
        waitUntil(activity::isFinishing);

        assertTrue(requestTo("/docrest/doc/file/uploadfile").getBody().readUtf8().contains("report"));
        RecordedRequest save = requestTo("/docrest/doc/user/saveCloudDisk");
        assertNotNull(save);
        assertTrue(save.getBody().readUtf8().contains("\"fileId\":\"u1\""));
    }

    @Test
    public void aFailedUploadSavesNothingAndCloses() throws Exception {
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
        Files.write(shared.toPath(), "report".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClass(RuntimeEnvironment.getApplication(), CollectionToCloudDiskActivity.class);
        Activity activity = Robolectric.buildActivity(CollectionToCloudDiskActivity.class, intent).setup().get();
        waitUntil(activity::isFinishing);

        assertNotNull(requestTo("/docrest/doc/file/uploadfile"));
        assertNull(requestTo("/docrest/doc/user/saveCloudDisk"));
    }
}
