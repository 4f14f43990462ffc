/*
 * Opens the new-message notification screen from the Me tab of a logged-in session, checks that
 * switch changes reach the server, and checks that they come back on a fresh screen. The steps
 * must run in order. The screen's first status requests are answered, then the switches are
 * flipped. Next, the server's request log is polled for the save request, and only then is a
 * second screen instance built to read the saved state.
 */
package com.melvenix.android.ui.activity;

import com.galvonex.ui.common.CommonListItem;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Me → new-message notifications against the stand-in server: the screen opens, its switches are kept by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class NewMsgNotifyJobTest extends StandInSession {

    @Test
    public void theNotificationSettingsOpenFromMeAndTheServerKeepsThem() throws Exception {
        NewMsgNotifyActivity notify = Robolectric.buildActivity(NewMsgNotifyActivity.class,
                job.fromTab(MenuType.ME, R.id.me_item_notify, NewMsgNotifyActivity.class)).setup().get();
        // the screen's load (the switches the server keeps) is answered before the taps: a later answer set them back
        JobServer.answered("/getFocusAttention.action", "/getStatus.action");
        CommonListItem important = notify.findViewById(R.id.layout_just_notify_important_msg);
        important.performClick();
        JobServer.waitUntil(() -> important.getSingleHolder().isSwitchChecked());
        ((CommonListItem) notify.findViewById(R.id.notice_hide_mode)).getSingleHolder().setSwitchCheck(true);
        // Polls the server's request log file until a setStatus request appears, so the second
        // screen below is built only after the hide-mode change has been sent.
        JobServer.waitUntil(() -> new String(Files.readAllBytes(JobServer.standInLog.toPath()), StandardCharsets.UTF_8)
                .contains("setStatus.action"));

        NewMsgNotifyActivity again = Robolectric.buildActivity(NewMsgNotifyActivity.class).setup().get();
        CommonListItem hide = again.findViewById(R.id.notice_hide_mode);
        JobServer.waitUntil(() -> hide.getSingleHolder().isSwitchChecked());
    }
}
