package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.activity.MyFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My files: the list of the files I uploaded shows the server's files as rows. */
@RunWith(RobolectricTestRunner.class)
public class MyFileListActivityTest {

    @Test
    public void myUploadedFilesAreListed() throws Exception {
        JobServer job = JobServer.start();
        try {
            job.answers.put("/docrest/doc/user/myDocs", "{\"success\":true,\"data\":{\"data\":["
                    + "{\"fileId\":\"f1\",\"fileName\":\"Plan.pdf\",\"fileExt\":\"pdf\",\"length\":10,\"uploadTime\":\"1700000000000\"},"
                    + "{\"fileId\":\"f2\",\"fileName\":\"Notes.txt\",\"fileExt\":\"txt\",\"length\":5,\"uploadTime\":\"1700000000000\"}]}}");
            MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class).setup().get();
            files.findViewById(R.id.myfile_upload).performClick();
            Intent open = JobServer.nextStarted(files, MyFileListActivity.class);
            Activity uploaded = Robolectric.buildActivity(MyFileListActivity.class, open).setup().get();
            RecyclerView list = uploaded.findViewById(R.id.fileListRv);
            JobServer.waitUntil(() -> list.getAdapter().getItemCount() >= 2);

            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            View row = null;
            for (int i = 0; i < list.getChildCount() && row == null; i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.first_line_text);
                row = name != null && "Plan.pdf".contentEquals(name.getText()) ? list.getChildAt(i) : null;
            }
            assertEquals(View.VISIBLE, row.findViewById(R.id.line_divider).getVisibility());
            assertTrue(row.findViewById(R.id.line_divider).getLayoutParams() instanceof FrameLayout.LayoutParams);
        } finally {
            job.shutdown();
        }
    }
}
