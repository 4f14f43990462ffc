/*
 * Exercises the group files screen and its move pickers against a server logged in through ImJobs.
 * openFiles registers a canned list with the folder 设计稿 and the file 计划.docx, opens the screen
 * through SearchRouter.openChatFiles, and waits until both names are laid out. The tests then
 * check the group id in the request, the check boxes of select mode, that a root folder cannot be
 * moved to the root, that pulls reload both tabs, that a tap on a picture opens it, and that
 * ChooseDirectoryActivity sends a move to target 0. The job field is shared so tearDown closes
 * whichever session a test opened.
 */
package com.galvonex.chatfile.ui;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.galvonex.im.ImJobs.ok;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dornemex.eas.eclite.ui.ChooseDirectoryActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.search.route.SearchRouter;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The group's files, opened through the cloudhub://chatFiles route, list what the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class GroupFileMainActivityTest {

    private JobServer job;

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    /** Opens the group's files through the route and waits until they are listed. */
    private GroupFileMainActivity openFiles() throws Exception {
        // Must come before any answers are set, because it creates the server that job.answers
        // belongs to.
        job = ImJobs.logIn();
        job.answers.put("/docrest/v1/group/groupfile/list/type", ok("{\"groupFolderAndFilesVO\":{"
                + "\"myGroupFolderVOList\":[{\"fileId\":\"d1\",\"fileName\":\"设计稿\",\"isDir\":true}],"
                + "\"myGroupFileVOList\":[{\"fileId\":\"f1\",\"fileName\":\"计划.docx\",\"fileExt\":\"docx\",\"length\":2048,"
                + "\"ownerName\":\"李四\",\"uploadTime\":\"2026-12-14 09:00:00\"}]}}"));
        // The route only records the start on the home screen; the intent is taken back, checked
        // for the group id, and built with ImJobs.open.
        SearchRouter.openChatFiles(ImJobs.home, "imf1", true);
        Intent route = JobServer.nextStarted(ImJobs.home, GroupFileMainActivity.class);
        assertEquals("imf1", route.getStringExtra("EXTRA_GROUP_ID"));
        GroupFileMainActivity files = ImJobs.open(GroupFileMainActivity.class, route);
        View screen = files.getWindow().getDecorView();
        // Lays out on every poll, so rows bound after the list response are measured and placed
        // before the text search runs.
        waitUntil(() -> {
            layOut(screen);
            return findText(screen, "计划.docx") != null && findText(screen, "设计稿") != null;
        });
        return files;
    }

    @Test
    public void theChatFilesRouteListsTheGroupsFiles() throws Exception {
        openFiles();
        // the screen read the route's group id
        assertTrue(job.requestTo("/docrest/v1/group/groupfile/list/type").getPath().contains("groupId=imf1"));
    }

    @Test
    public void theSelectButtonShowsACheckBoxOnEachFile() throws Exception {
        GroupFileMainActivity files = openFiles();
        View screen = files.getWindow().getDecorView();
        // After btn_right is tapped the screen is laid out again, so isShown reflects the rows as
        // they now are.
        ImJobs.tap(files.findViewById(R.id.btn_right));
        layOut(screen);
        View row = findText(screen, "计划.docx");
        // Climbs from the name's TextView to its row root, so the check box read belongs to that
        // same row; the climb fails with an exception if the text is not inside an item_gf_root.
        while (row.getId() != R.id.item_gf_root) {
            row = (View) row.getParent();
        }
        assertTrue(row.findViewById(R.id.ivCheck).isShown());
    }

    @Test
    public void aFolderAtTheRootIsNotMovedToTheRoot() throws Exception {
        GroupFileMainActivity files = openFiles();
        View row = findText(files.getWindow().getDecorView(), "设计稿");
        while (row.getId() != R.id.item_gf_root) {
            row = (View) row.getParent();
        }
        ImJobs.tap(row.findViewById(R.id.menuView));
        // The row menu is the latest dialog; its decor view is laid out before the move entry is
        // searched by text.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layOut(sheet);
        ImJobs.tap(findText(sheet, files.getString(R.string.gf_menu_move)));
        // the picker opens at the group's root, where the folder already lies
        SelectMoveFolderActivity picker = ImJobs.open(SelectMoveFolderActivity.class,
                JobServer.nextStarted(files, SelectMoveFolderActivity.class));
        View pickerScreen = picker.getWindow().getDecorView();
        waitUntil(() -> {
            layOut(pickerScreen);
            return findText(pickerScreen, "设计稿") != null && picker.findViewById(R.id.tvBottomMoveHere).isShown();
        });
        // The move-here button is shown but disabled, since the picker's current folder is where
        // the folder already lies.
        assertFalse(picker.findViewById(R.id.tvBottomMoveHere).isEnabled());
    }

    @Test
    public void aFullPullListsTheFilesAgain() throws Exception {
        GroupFileMainActivity files = openFiles();
        View screen = files.getWindow().getDecorView();
        // Counts the doc list requests before the pull, so the wait below can demand exactly one
        // more.
        long listed = listRequests("doc");
        // 720 px over nine moves is 80 px per move; see pull for how the offsets are computed.
        pull(findText(screen, "计划.docx"), 720);
        waitUntil(() -> listRequests("doc") == listed + 1);
        waitUntil(() -> {
            layOut(screen);
            // isFinishing is checked as well so the reload must leave the screen open, not just
            // show the row.
            return findText(screen, "计划.docx") != null && !files.isFinishing();
        });
        // the 图片/视频 tab, tapped, slides in as frames are drawn; the same pull on its tile lists what the server now
        // holds, a picture that a finger then opens
        job.answers.put("/docrest/v1/group/groupfile/list/type", ok("{\"groupFolderAndFilesVO\":{\"myGroupFolderVOList\":[],"
                + "\"myGroupFileVOList\":[{\"fileId\":\"p1\",\"fileName\":\"白板.png\",\"fileExt\":\"png\"}]}}"));
        // A pull of 0 never leaves the starting point, so it acts as a tap on the media tab's
        // title.
        pull(findText(screen, files.getString(R.string.gf_media)), 0);
        ViewPager pages = files.findViewById(R.id.vp_group_file);
        waitUntil(() -> {
            // computeScroll advances the pager's scroller on each call; the second page has
            // arrived when scrollX equals one page width.
            pages.computeScroll();
            return pages.getScrollX() == pages.getWidth();
        });
        // The second fragment is taken as the media page, and its own file list is read rather
        // than a search of the whole screen.
        RecyclerView media = files.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.fileListRv);
        long mediaListed = listRequests("imageAndVideo");
        layOut(screen);
        pull(media.getChildAt(0), 720);
        waitUntil(() -> listRequests("imageAndVideo") == mediaListed + 1);
        waitUntil(() -> {
            layOut(screen);
            return media.getChildCount() == 1 && !files.isFinishing();
        });
        // A pull of 0 on the only tile taps it, which opens the picture viewer checked next.
        pull(media.getChildAt(0), 0);
        assertNotNull(JobServer.nextStarted(files, MultiImagesFrameActivity.class));
    }

    @Test
    public void theMoveButtonMovesAFileToTheCheckedGroupRoot() throws Exception {
        job = ImJobs.logIn();
        // Three answers: the folder lookup returns d1, the listing shows 设计稿 as a folder, and the
        // move accepts any body.
        job.answers.put("/docrest/v1/group/file/folder", ok("{\"fileId\":\"d1\"}"));
        job.answers.put("/docrest/v1/group/file/list/type", ok("{\"content\":[{\"fileId\":\"d1\",\"fileName\":\"设计稿\",\"isDir\":true}]}"));
        job.answers.put("/docrest/v1/group/file/move", ok("{}"));
        // 计划.docx, sent in the chat to no folder, now lies in 设计稿, as the server tells; the user checks the
        // group's root and taps 移动
        ChooseDirectoryActivity.start(ImJobs.home, "f1", "imf1", "", "m1", true, -1);
        ChooseDirectoryActivity choose = ImJobs.open(ChooseDirectoryActivity.class,
                JobServer.nextStarted(ImJobs.home, ChooseDirectoryActivity.class));
        View screen = choose.getWindow().getDecorView();
        waitUntil(() -> {
            layOut(screen);
            return findText(screen, "设计稿") != null;
        });
        // Checks the root entry, then tv_move sends the move; the wait below looks for target 0 in
        // the move request's body.
        ImJobs.tap(choose.findViewById(R.id.item_add_directory_choose));
        ImJobs.tap(choose.findViewById(R.id.tv_move));
        waitUntil(() -> job.bodyWith("/docrest/v1/group/file/move", "\"toFileId\":\"0\"") != null);
    }

    /** A finger on the view's middle pulls it down by the px given in nine moves and lets go (by 0: a tap). */
    private static void pull(View row, int by) {
        // Uses the centre of the view's visible area in window coordinates, and the events go to
        // the root view, so they are routed through the hierarchy as a real touch would be.
        Rect shown = new Rect();
        row.getGlobalVisibleRect(shown);
        long now = SystemClock.uptimeMillis();
        // Eleven events 30 ms apart: DOWN at i 0, MOVE for i 1 to 9, UP at i 10. The offset is
        // min(i, 9) times by over 9, so with 720 the move at i is i times 80 px and UP stays at
        // 720; with 0 every event is at the centre.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + i * 30, action, shown.exactCenterX(), shown.exactCenterY() + Math.min(i, 9) * by / 9, 0));
        }
        // Idles the main looper so any click or refresh posted by the gesture runs before the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests for a tab's list: the files tab's documents ("doc") or the pictures and videos ("imageAndVideo"). */
    private long listRequests(String type) {
        // Counts over every request the server has recorded so far, so callers compare counts from
        // before and after an action rather than absolute numbers.
        return job.requests.stream().filter(sent -> sent.getPath().startsWith("/docrest/v1/group/groupfile/list/type?")
                && sent.getPath().contains("type=" + type)).count();
    }
}
