package com.galvonex.im.group;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.galvonex.im.ImJobs.ok;
import static com.galvonex.im.ImJobs.sent;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvonex.im.ImJobs;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.SchemeRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group manager's audit link opens the invitation, and the manager accepts it. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteDetailActivityTest {

    private JobServer job;

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    @Test
    public void anInvitationFromTheAuditLinkIsAccepted() throws Exception {
        job = ImJobs.logIn();
        job.answers.put("/xuntong/ecLite/convers/group/requestAddUser/detail",
                ok("{\"inviterId\":\"u2\",\"status\":0,\"inviteeList\":[\"u3\"]}"));
        job.answers.put("/openaccess/contacts/getPersonInfoById", ok("[{\"id\":\"u2\",\"name\":\"李四\"},"
                + "{\"id\":\"u3\",\"name\":\"赵六\"}]"));
        SchemeRouter.handleScheme(ImJobs.home, "cloudhub://groupadminaudit?requestid=r1", null);
        GroupInviteDetailActivity invite = ImJobs.open(GroupInviteDetailActivity.class,
                JobServer.nextStarted(ImJobs.home, GroupInviteDetailActivity.class));
        // the inviter and the invited are shown, with the buttons to decide
        waitUntil(() -> {
            layOut(invite.getWindow().getDecorView());
            return "李四".equals(((TextView) invite.findViewById(R.id.tv_inviter)).getText().toString().trim());
        });
        findText(invite.findViewById(R.id.ll_btns), "同意").performClick();
        waitUntil(invite::isFinishing);
        JSONObject decision = sent(job, "/xuntong/ecLite/convers/group/requestAddUser/determine").get(0);
        assertEquals("r1", decision.getString("requestId"));
        assertEquals(1, decision.getInt("determine"));
    }
}
