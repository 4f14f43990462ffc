package com.melvenix.android.ui.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galvonex.im.ImJobs;
import com.jgxxjs.yzj.JobServer;
import com.melvenix.android.data.prefs.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A vendor push that arrives while nothing is being cast shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiMessageReceiverTest {

    private JobServer job;

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    @Test
    public void aPushShowsANotification() throws Exception {
        job = ImJobs.logIn();
        Context app = RuntimeEnvironment.getApplication();
        // the user receives messages, as by default (an earlier test of this JVM may have switched it off)
        UserPrefs.setEnableReceiveMsg(true);
        new XiaoMiMessageReceiver().dispatchPushEvent(app, 256,
                "{\"content\":\"李四：明天开会\",\"t\":\"0\",\"groupId\":\"g7\",\"msgId\":\"m5\"}", "p1");
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("李四：明天开会", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
