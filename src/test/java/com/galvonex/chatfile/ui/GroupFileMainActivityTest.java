package com.galvonex.chatfile.ui;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.galvonex.im.ImJobs.ok;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvonex.im.ImJobs;
import com.galvonex.search.route.SearchRouter;
import com.jgxxjs.yzj.JobServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group's files, opened through the cloudhub://chatFiles route, list what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileMainActivityTest {

    private JobServer job;

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    /** Opens the group's files through the route and waits until they are listed. */
    private GroupFileMainActivity openFiles() throws Exception {
        job = ImJobs.logIn();
        job.answers.put("/docrest/v1/group/groupfile/list/type", ok("{\"groupFolderAndFilesVO\":{"
                + "\"myGroupFolderVOList\":[{\"fileId\":\"d1\",\"fileName\":\"设计稿\",\"isDir\":true}],"
                + "\"myGroupFileVOList\":[{\"fileId\":\"f1\",\"fileName\":\"计划.docx\",\"fileExt\":\"docx\",\"length\":2048,"
                + "\"ownerName\":\"李四\",\"uploadTime\":\"2026-12-14 09:00:00\"}]}}"));
        SearchRouter.openChatFiles(ImJobs.home, "imf1", true);
        Intent route = JobServer.nextStarted(ImJobs.home, GroupFileMainActivity.class);
        assertEquals("imf1", route.getStringExtra("EXTRA_GROUP_ID"));
        GroupFileMainActivity files = ImJobs.open(GroupFileMainActivity.class, route);
        View screen = files.getWindow().getDecorView();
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
    public void aFullPullListsTheFilesAgain() throws Exception {
        GroupFileMainActivity files = openFiles();
        View screen = files.getWindow().getDecorView();
        long listed = listRequests();
        Rect row = new Rect();
        findText(screen, "计划.docx").getGlobalVisibleRect(row);
        // a finger pulls the list down from the file's row by 720 px and lets go
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 30, action, row.exactCenterX(), row.exactCenterY() + Math.min(i, 9) * 80, 0));
        }
        waitUntil(() -> listRequests() == listed + 1);
        waitUntil(() -> {
            layOut(screen);
            return findText(screen, "计划.docx") != null && !files.isFinishing();
        });
    }

    /** The requests for the files tab's list (its documents). */
    private long listRequests() {
        return job.requests.stream().filter(sent -> sent.getPath().startsWith("/docrest/v1/group/groupfile/list/type?")
                && sent.getPath().contains("type=doc")).count();
    }
}
