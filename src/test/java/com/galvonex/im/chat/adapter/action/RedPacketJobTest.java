package com.galvonex.im.chat.adapter.action;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.galvonex.im.ImJobs.ok;
import static com.galvonex.im.ImJobs.tap;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.MyDialogLucky;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A red packet in a group chat, tapped: the server asks for a trusted device, tells an expired packet, then the packet opens and is grabbed. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJobTest {

    private static final String GRAB = "/openapi/client/v1/redpacket/rest/grab/doGrab.json";

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = ImJobs.logIn();
    }

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    private static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text, true) != null;
    }

    /** Taps the red packet's message once the chat lists it. */
    private static void tapPacket(RecyclerView list) throws Exception {
        waitUntil(() -> {
            layOut(list);
            return findText(list, "恭喜发财") != null;
        });
        tap(findText(list, "恭喜发财"));
    }

    @Test
    public void theRedPacketOpensOnATrustedDeviceAndIsGrabbed() throws Exception {
        job.answers.put("/xuntong/ecLite/convers/v2/groupInfo.action", ok("{\"groupId\":\"rp1\",\"groupName\":\"研发群\","
                + "\"groupType\":2,\"status\":3,\"participantIds\":[\"u2\",\"u3\"]}"));
        job.answers.put("/xuntong/ecLite/convers/msgList.action", ok("{\"groupId\":\"rp1\",\"count\":1,\"more\":false,\"list\":["
                + "{\"msgId\":\"m1\",\"fromUserId\":\"u2\",\"sendTime\":\"2026-12-14 09:00:00\",\"msgType\":13,\"content\":\"[红包]\","
                + "\"param\":{\"title\":\"恭喜发财\",\"webpageUrl\":\"https://hb.example/open?redId=r88&t=1\"}}]}"));
        ChatActivity chat = ImJobs.open(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", "rp1"));
        RecyclerView list = chat.findViewById(R.id.recyclerView);

        // an untrusted device is refused; the refusal leads to the phone check
        job.answers.put(GRAB, "{\"success\":false,\"errorCode\":130101002,\"error\":\"请先验证可信设备\"}");
        tapPacket(list);
        waitUntil(() -> shows(ShadowDialog.getLatestDialog(), "请先验证可信设备"));
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_right).performClick();
        assertNotNull(JobServer.nextStarted(chat, TrustedDevicePhoneActivity.class));

        // an expired packet's dialog tells so
        job.answers.put(GRAB, ok("{\"status\":1,\"redId\":\"r88\",\"message\":\"红包已过期\"}"));
        tapPacket(list);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogLucky && shows(ShadowDialog.getLatestDialog(), "红包已过期"));
        ShadowDialog.getLatestDialog().dismiss();

        // a packet to open: its dialog shows its message and the open button
        job.requests.clear();
        job.answers.put(GRAB, ok("{\"status\":0,\"redId\":\"r88\",\"message\":\"大吉大利\"}"));
        tapPacket(list);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialogLucky && shows(ShadowDialog.getLatestDialog(), "大吉大利"));
        MyDialogLucky lucky = (MyDialogLucky) ShadowDialog.getLatestDialog();
        String check = job.bodyOf(GRAB);
        assertTrue(check, check.contains("isGrab=0") && check.contains("groupId=rp1") && check.contains("redId=r88"));

        // opened: the grab is sent and the amount shown
        job.requests.clear();
        job.answers.put(GRAB, ok("{\"status\":2,\"redId\":\"r88\",\"amount\":\"3.5\",\"button\":\"查看领取详情\"}"));
        lucky.findViewById(R.id.mydialog_lucky_open).performClick();
        TextView amount = lucky.findViewById(R.id.amount);
        waitUntil(() -> "3.50".equals(amount.getText().toString()) && amount.isShown());
        assertEquals("查看领取详情", ((TextView) lucky.findViewById(R.id.mydialog_lucky_check)).getText().toString());
        assertTrue(job.bodyOf(GRAB).contains("isGrab=1"));
    }
}
