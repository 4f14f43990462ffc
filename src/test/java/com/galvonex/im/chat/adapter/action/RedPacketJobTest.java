/*
 * Checks that tapping the red-packet message in group g3 opens a MyDialogLucky dialog showing the
 * packet's greeting, and that pressing the dialog's open button shows the amount 3.50 and a
 * details label. Each test logs in with the job inherited from StandInSession before it runs.
 * After it runs, the test destroys the server process first and only then closes the job.
 */
package com.galvonex.im.chat.adapter.action;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.galvonex.im.ImJobs.tap;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.dailog.MyDialogLucky;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A red packet in a group chat of the stand-in server, tapped: its dialog opens, and opening it grabs the next amount. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class RedPacketJobTest extends StandInSession {

    @Before
    public void logInToTheChats() throws Exception {
        ImJobs.logIn(job);
    }

    @Override
    @After
    public void endTheSession() throws Exception {
        server.destroy();
        ImJobs.close(job);
    }

    /**
     * The null check matters because ShadowDialog.getLatestDialog returns null until a dialog has
     * been shown, and this helper is polled from the first moment.
     */
    private static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text, true) != null;
    }

    @Test
    public void theRedPacketOpensAndIsGrabbed() throws Exception {
        ChatActivity chat = ImJobs.open(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", "g3"));
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Layout is run again on every poll because a RecyclerView only creates row views when it
        // lays out, so rows bound after the data arrives stay invisible to findText without it.
        waitUntil(() -> {
            layOut(list);
            return findText(list, "恭喜发财，大吉大利") != null;
        });
        tap(findText(list, "恭喜发财，大吉大利"));

        // The instanceof check comes first so that the cast on the next line cannot fail on some
        // other dialog that opened earlier.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogLucky && shows(ShadowDialog.getLatestDialog(), "恭喜发财，大吉大利"));
        MyDialogLucky lucky = (MyDialogLucky) ShadowDialog.getLatestDialog();
        lucky.findViewById(R.id.mydialog_lucky_open).performClick();
        TextView amount = lucky.findViewById(R.id.amount);
        // Both the text and isShown are required, so a hidden amount view that already holds the
        // value does not pass.
        waitUntil(() -> "3.50".equals(amount.getText().toString()) && amount.isShown());
        assertEquals("查看领取详情", ((TextView) lucky.findViewById(R.id.mydialog_lucky_check)).getText().toString());
    }
}
