/*
 * Runs two local-file flows through Robolectric. In the first, a mini app's chooseFile call goes
 * through DefaultWebBridge into FileExplorerUI, rows are tapped there, and the picked paths come
 * back in a script run on the page. In the second, the settings screen leads to FileStoreManageUI,
 * whose clear-cache dialog either keeps or deletes a cached file. Before each test, setUp starts a
 * JobServer and grants the storage permissions to the application, and tearDown shuts the server
 * down.
 */
package com.galvonex.filemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.MiniAppContext;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.ui.adapter.FEAdapter;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.utils.PathUtils;
import com.galvonex.web.core.DefaultWebBridge;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.activity.GeneralSettingActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Local files: a mini app picks files through the explorer (folders, at most 9), and the settings clear the cache. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesJobsTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.STORAGE_PERMISSIONS);
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    /** Taps the explorer's row of that name, once the list shows it. */
    private static void tap(RecyclerView list, String name) throws Exception {
        // Waits on the adapter data first, because the row may not be loaded yet when the screen
        // opens.
        JobServer.waitUntil(() -> row(list, name) >= 0);
        // A layout 20000 pixels tall gives every row a view holder, so
        // findViewHolderForAdapterPosition finds the row even near the end of a long list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(row(list, name)).itemView.performClick();
    }

    /**
     * Returns the adapter index of the first row whose file name equals name, or -1 when no row
     * matches.
     */
    private static int row(RecyclerView list, String name) {
        List<FEItemData> rows = ((FEAdapter) list.getAdapter()).getDatas();
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(rows.get(i).getFileItem().getFileName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aMiniAppGetsThePathsOfAtMostNinePickedFiles() throws Exception {
        // Ten files are written, so the tenth tap goes past the count of 9 that the request below
        // asks for.
        File folder = new File(Environment.getExternalStorageDirectory(), "报告");
        folder.mkdirs();
        for (int i = 0; i < 10; i++) {
            Files.write(new File(folder, "r" + i + ".txt").toPath(), new byte[]{1, 2, 3});
        }
        // A plain activity hosts the bridge, and the explorer is the next activity it starts.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        JobServer.Page page = new JobServer.Page();
        MiniAppContext miniApp = new MiniAppContext() {
            @Override
            public String getAppId() {
                return "app1";
            }

            @Override
            public void refresh() {
            }
        };
        // The chooseFile request carries count 9, URI-encoded into the call string.
        new DefaultWebBridge(app, page).withArgs(miniApp).parse("xuntong:miniapp.chooseFile:4:" + android.net.Uri.encode("{\"count\":9}"));
        FileExplorerUI explorer = Robolectric.buildActivity(FileExplorerUI.class, JobServer.nextStarted(app, FileExplorerUI.class)).setup().get();

        RecyclerView list = explorer.findViewById(R.id.rvLocalFileList);
        tap(list, "报告");
        for (int i = 0; i < 10; i++) {
            tap(list, "r" + i + ".txt");
        }
        // The tenth pick is refused with a toast, so only nine files remain selected.
        assertEquals("最多只能选择9个文件", ShadowToast.getTextOfLatestToast());
        // The top-right button confirms the pick.
        explorer.getTitleBar().getTopRightBtn().performClick();

        JobServer.waitUntil(() -> !page.scripts.isEmpty());
        String script = page.scripts.get(0);
        // Cuts the JSON object out of the script, from its first { to its last }, and reads
        // data.tempFiles from it.
        JSONArray files = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1))
                .getJSONObject("data").getJSONArray("tempFiles");
        assertEquals(9, files.length());
        // The first path must be that of r0.txt, the first file tapped.
        assertEquals(new File(folder, "r0.txt").getPath(), files.getJSONObject(0).getString("path"));
        assertTrue(explorer.isFinishing());
    }

    @Test
    public void theCacheIsKeptOnCancelAndClearedOnOk() throws Exception {
        File cached = new File(PathUtils.getImageCachePath(), "photo.jpg");
        cached.getParentFile().mkdirs();
        // The 1536 bytes make the cache size non-zero, so the size label shows something other
        // than 0B.
        Files.write(cached.toPath(), new byte[1536]);
        GeneralSettingActivity settings = Robolectric.buildActivity(GeneralSettingActivity.class,
                job.fromTab(MenuType.ME, R.id.me_item_setting, GeneralSettingActivity.class)).setup().get();
        settings.findViewById(R.id.layout_clear_cache).performClick();
        FileStoreManageUI storage = Robolectric.buildActivity(FileStoreManageUI.class,
                JobServer.nextStarted(settings, FileStoreManageUI.class)).setup().get();
        TextView cacheSize = storage.findViewById(R.id.tvOtherCacheSize);
        // Waits until the size label is filled and no longer reads 0B.
        JobServer.waitUntil(() -> cacheSize.length() > 0 && !"0B".equals(cacheSize.getText().toString()));

        storage.findViewById(R.id.tvOtherCacheClear).performClick();
        // The left dialog button leaves the cached file in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_left).performClick();
        assertTrue(cached.exists());

        storage.findViewById(R.id.tvOtherCacheClear).performClick();
        // The right button clears the cache: the label drops to 0B and the file is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_right).performClick();
        JobServer.waitUntil(() -> "0B".equals(cacheSize.getText().toString()));
        assertFalse(cached.exists());
    }
}
