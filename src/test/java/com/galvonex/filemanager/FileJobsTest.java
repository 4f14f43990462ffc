/*
 * Drives the file screens through Robolectric against JobServer, which answers each path from its
 * answers map and records every request so tests can check paths and bodies. Each test gets a
 * fresh JobServer from setUp, and tearDown shuts it down. Tests that call startStandIn also run a
 * separate process, and in finally they destroy it and finish the home screen instance. The tests
 * wait for results with waitUntil instead of reading them at once. Several tests open a screen
 * twice, once with an answer and once with NOT_FOUND, to show that the second run shows what the
 * first one stored in RecentFileDao.
 */
package com.galvonex.filemanager;

import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.galvonex.ui.activity.CollectionToCloudDiskActivity;
import com.galvonex.ui.activity.KdNormalFileListActivity;
import com.galvonex.utils.PathUtils;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.RecentFileDao;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The file jobs against a cloud disk on this machine: recent files, a folder, a download that opens, a shared file saved to the disk. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    /**
     * Two files, f1 Plan.pdf and f2 Notes.txt, serve as the server's file list in several answers.
     * Their order matters, because tests read items by index.
     */
    private static final String FILES = "[{\"fileId\":\"f1\",\"fileName\":\"Plan.pdf\",\"fileExt\":\"pdf\",\"length\":10,\"uploadTime\":\"1700000000000\"},"
            + "{\"fileId\":\"f2\",\"fileName\":\"Notes.txt\",\"fileExt\":\"txt\",\"length\":5,\"uploadTime\":\"1700000000000\"}]";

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
    public void recentFilesComeFromTheServerAndAreKeptForWhenItCannotBeReached() throws Exception {
        // For showmydoc the file array is wrapped in data.data.
        job.answers.put("/docrest/doc/user/showmydoc", "{\"success\":true,\"data\":{\"data\":" + FILES + "}}");
        MyFileActivity online = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = online.findViewById(R.id.myfile_recent_list);
        // The adapter holds four items for the two files: item 1 is Plan.pdf and item 2 is
        // Notes.txt. The view at position 0 holds the myfile_upload entry checked below.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Plan.pdf", ((KdFileInfo) list.getAdapter().getItem(1)).getFileName());
        View uploaded = list.getAdapter().getView(0, null, list).findViewById(R.id.myfile_upload);
        // The first child of the upload entry must show the myfile_upload_byme string.
        assertEquals(online.getString(R.string.myfile_upload_byme), ((TextView) ((ViewGroup) uploaded).getChildAt(0)).getText().toString());
        // The request body must ask for the recent type.
        assertTrue(job.bodyOf("/docrest/doc/user/showmydoc").contains("\"type\":\"recent\""));
        // Waits until both files are stored under the recent_doc key, so that the offline run
        // below has them to show.
        waitUntil(() -> new RecentFileDao("").getRecent("recent_doc").size() == 2);

        // With showmydoc failing, the second screen must still list four items with Notes.txt at
        // index 2, and these can only come from what was stored.
        job.answers.put("/docrest/doc/user/showmydoc", JobServer.NOT_FOUND);
        MyFileActivity offline = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView cached = offline.findViewById(R.id.myfile_recent_list);
        waitUntil(() -> cached.getAdapter().getCount() == 4);
        assertEquals("Notes.txt", ((KdFileInfo) cached.getAdapter().getItem(2)).getFileName());
    }

    /** The names that a file list shows. */
    private static String names(RecyclerView list) {
        // The height is AT_MOST 2340, so the list takes only the height its rows need. It is then
        // laid out at that measured height, so each row it shows gets a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.first_line_text);
            // Rows without a first_line_text view add nothing, and each named row adds its name
            // and a semicolon. For example, a single row named a.txt gives "a.txt;", which is the
            // form the contains checks match against.
            names.append(name == null ? "" : name.getText() + ";");
        }
        return names.toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void myFilesFromTheMeTabListTheRecentOnesAndMyUploadsApart() throws Exception {
        Process server = JobServer.startStandIn();
        try {
            // fromTab supplies the intent that opening the file item from the ME tab leads to.
            MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, job.fromTab(MenuType.ME, R.id.me_item_file, MyFileActivity.class)).setup().get();
            ListView recent = files.findViewById(R.id.myfile_recent_list);
            waitUntil(() -> recent.getAdapter().getCount() == 4);
            assertEquals("会议纪要.txt", ((KdFileInfo) recent.getAdapter().getItem(1)).getFileName());
            files.findViewById(R.id.myfile_upload).performClick();
            // nextStarted hands back the intent that the click started, and that intent is then
            // built into the list screen.
            RecyclerView uploaded = Robolectric.buildActivity(MyFileListActivity.class, JobServer.nextStarted(files, MyFileListActivity.class))
                    .setup().get().findViewById(R.id.fileListRv);
            waitUntil(() -> names(uploaded).contains("项目计划.txt"));
            // Exactly one named row must be listed.
            assertEquals("项目计划.txt;", names(uploaded));
        } finally {
            server.destroy();
            // Finishes the home screen instance, so a later test does not find it still open.
            HomeMainFragmentActivity.finishInstance();
        }
    }

    /** From a chat's file picker (select mode), opens 我上传的: its list screen. */
    private static MyFileListActivity pickFromMyUploads() throws Exception {
        // With selectFileMode true the files screen works as a picker, and the file list it
        // returns is read from its result intent.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MyFileActivity.class).putExtra("selectFileMode", true);
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, pick).setup().get();
        files.findViewById(R.id.myfile_upload).performClick();
        return Robolectric.buildActivity(MyFileListActivity.class, JobServer.nextStarted(files, MyFileListActivity.class)).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void anUploadPickedWhileTheServerCannotBeReachedIsSentFromTheCache() throws Exception {
        job.answers.put("/docrest/doc/user/myDocs", "{\"success\":true,\"data\":{\"data\":" + FILES + "}}");
        RecyclerView online = pickFromMyUploads().findViewById(R.id.fileListRv);
        waitUntil(() -> names(online).contains("Plan.pdf;"));
        // Waits until both uploads are stored under uploaddoc, which is where the offline pick
        // below finds them.
        waitUntil(() -> new RecentFileDao("").getRecent("uploaddoc").size() == 2);

        job.answers.put("/docrest/doc/user/myDocs", JobServer.NOT_FOUND);
        MyFileListActivity offline = pickFromMyUploads();
        RecyclerView cached = offline.findViewById(R.id.fileListRv);
        waitUntil(() -> names(cached).contains("Plan.pdf;"));
        View plan = null;
        for (int i = 0; i < cached.getChildCount(); i++) {
            TextView name = cached.getChildAt(i).findViewById(R.id.first_line_text);
            // Keeps the last TextView whose text is Plan.pdf and leaves plan unchanged for every
            // other child.
            plan = name != null && "Plan.pdf".contentEquals(name.getText()) ? name : plan;
        }
        // Walks up from the name to its first clickable ancestor, which is the view that takes the
        // tap.
        while (!plan.isClickable()) {
            plan = (View) plan.getParent();
        }
        plan.performClick();
        // The send button ends the pick. The fileList extra of the result intent must then hold
        // Plan.pdf and nothing else.
        offline.findViewById(R.id.myfile_sendFileBtn).performClick();
        List<KdFileInfo> sent = (List<KdFileInfo>) shadowOf(offline).getResultIntent().getSerializableExtra("fileList");
        assertEquals("Plan.pdf", sent.get(0).getFileName());
        assertEquals(1, sent.size());
    }

    @Test
    public void aCloudFolderListsTheFilesTheServerHasInIt() throws Exception {
        // For file/list the file array sits directly under data.
        job.answers.put("/docrest/doc/user/file/list", "{\"success\":true,\"data\":" + FILES + "}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KdNormalFileListActivity.class)
                .putExtra("folderId", "d1").putExtra("selectFileMode", false);
        Activity activity = Robolectric.buildActivity(KdNormalFileListActivity.class, intent).setup().get();
        RecyclerView files = activity.findViewById(R.id.fileListRv);
        // The adapter holds three items for the two files, so it has one item besides them.
        waitUntil(() -> files.getAdapter().getItemCount() == 3);

        // The folder id from the intent must reach the server as pfolder_id in the request path.
        assertTrue(job.requestTo("/docrest/doc/user/file/list").getPath().contains("pfolder_id=d1"));
    }

    @Test
    public void aFileIsDownloadedThenOpened() throws Exception {
        job.answers.put("/docrest/doc/user/downloadfile", "plan contents");
        // Gives the save path StatFs figures under Robolectric, so any space query on that path
        // returns these numbers.
        ShadowStatFs.registerStats(PathUtils.getSavePath(), 1000, 1000, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)
                .putExtra("previewfile", new KdFileInfo("f1", "Plan.pdf", "pdf", 13, ""))
                .putExtra("startDownload", true);
        Activity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
        // With startDownload true the screen downloads at once, and the test waits until it starts
        // an activity, which must be an ACTION_VIEW.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(job.requestTo("/docrest/doc/user/downloadfile").getPath().contains("fileId=f1"));
    }

    @Test
    public void aFailedDownloadIsReportedAndNothingOpens() throws Exception {
        job.answers.put("/docrest/doc/user/downloadfile", JobServer.NOT_FOUND);
        ShadowStatFs.registerStats(PathUtils.getSavePath(), 1000, 1000, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)
                .putExtra("previewfile", new KdFileInfo("f9", "Gone.pdf", "pdf", 13, ""))
                .putExtra("startDownload", true);
        Activity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();
        String error = activity.getString(R.string.file_download_error);
        // The error toast is awaited, because it appears only after the failed request.
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        assertNotNull(job.requestTo("/docrest/doc/user/downloadfile"));
        // A failed download must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Shares report.txt from another app to the cloud disk, until the share screen closes. */
    private static void shareReportToTheCloudDisk() throws Exception {
        // The shared file is written to the app cache directory and passed as a file Uri in the
        // EXTRA_STREAM of an ACTION_SEND.
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
        Files.write(shared.toPath(), "report".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClass(RuntimeEnvironment.getApplication(), CollectionToCloudDiskActivity.class);
        Activity activity = Robolectric.buildActivity(CollectionToCloudDiskActivity.class, intent).setup().get();
        // Returns only once the share screen is finishing.
        waitUntil(activity::isFinishing);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void aSharedFileIsUploadedSavedToTheCloudDiskAndListedInMyCollection() throws Exception {
        Process server = JobServer.startStandIn();
        try {
            // The intent for the files screen is taken before the share and only used after it.
            Intent toFiles = job.fromTab(MenuType.ME, R.id.me_item_file, MyFileActivity.class);
            shareReportToTheCloudDisk();

            MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, toFiles).setup().get();
            // The collection entry opens the list in which the saved report must appear.
            files.findViewById(R.id.myfile_collection).performClick();
            RecyclerView saved = Robolectric.buildActivity(MyFileListActivity.class, JobServer.nextStarted(files, MyFileListActivity.class))
                    .setup().get().findViewById(R.id.fileListRv);
            waitUntil(() -> names(saved).contains("report.txt;"));
        } finally {
            server.destroy();
            HomeMainFragmentActivity.finishInstance();
        }
    }

    @Test
    public void aFailedUploadSavesNothingAndCloses() throws Exception {
        // With the upload failing, the share screen must still close, and the saveCloudDisk path
        // must never be requested.
        job.answers.put("/docrest/doc/file/uploadfile", JobServer.NOT_FOUND);
        shareReportToTheCloudDisk();

        assertNotNull(job.requestTo("/docrest/doc/file/uploadfile"));
        assertNull(job.requestTo("/docrest/doc/user/saveCloudDisk"));
    }
}
