package com.galvonex.im.groupbot;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.galvonex.im.ImJobs.ok;
import static com.galvonex.im.ImJobs.sent;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.robot.other.RobotDoneActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group's robots: its manager adds one from the server's templates. */
@RunWith(RobolectricTestRunner.class)
public class GroupRobotListActivityTest {

    private JobServer job;

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    @Test
    public void theManagerAddsARobotFromATemplate() throws Exception {
        job = ImJobs.logIn();
        job.answers.put("/xuntong/ecLite/convers/v2/groupInfo.action", ok("{\"groupId\":\"imr1\",\"groupName\":\"研发群\","
                + "\"groupType\":2,\"status\":3,\"participantIds\":[\"u2\",\"u3\"],\"managerIds\":[\"u1\"]}"));
        ChatActivity chat = ImJobs.open(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", "imr1"));
        TextView title = chat.findViewById(R.id.groupName);
        waitUntil(() -> title.getText().toString().startsWith("研发群"));

        GroupRobotListActivity robots = ImJobs.open(GroupRobotListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupRobotListActivity.class).putExtra("groupId", "imr1"));
        assertEquals("群机器人", robots.getTitleBar().getTopTitle().toString());
        robots.getTitleBar().getTopRightBtn().performClick();

        job.answers.put("/xuntong/ecLite/convers/getRobotTemplateList", ok("[{\"bizType\":3,\"robotDefaultName\":\"天气助手\","
                + "\"robotDefaultHead\":\"h1\",\"robotDefaultDesc\":\"每天报天气\",\"maxPerGroup\":1,\"order\":1,\"showInExtGroup\":1}]"));
        job.answers.put("/xuntong/ecLite/convers/createGroupRobot", ok("{\"robotId\":\"r1\",\"createUserId\":\"u1\","
                + "\"fullWebhook\":\"http://localhost/hook/r1\"}"));
        ChooseTemplateAddRobotActivity templates = ImJobs.open(ChooseTemplateAddRobotActivity.class,
                JobServer.nextStarted(robots, ChooseTemplateAddRobotActivity.class));
        waitUntil(() -> {
            layOut(templates.getWindow().getDecorView());
            return findText(templates.getWindow().getDecorView(), "天气助手") != null;
        });
        // the section title, a plain text row, stands above the server's templates
        assertEquals(templates.getString(R.string.default_group_bots),
                findText(templates.getWindow().getDecorView(), templates.getString(R.string.default_group_bots)).getText().toString());
        ImJobs.tap(findText(templates.getWindow().getDecorView(), "添加"));

        // the robot is created in the group, and the done screen shows its name and webhook
        Intent done = JobServer.nextStarted(templates, RobotDoneActivity.class);
        assertEquals("天气助手", done.getStringExtra("NAME"));
        assertEquals("http://localhost/hook/r1", done.getStringExtra("WEBHOOK"));
        JSONObject create = sent(job, "/xuntong/ecLite/convers/createGroupRobot").get(0);
        assertEquals("imr1", create.getString("groupId"));
        assertEquals(3, create.getInt("bizType"));
        // back on the list, the new robot stands under the enabled ones
        waitUntil(() -> {
            layOut(robots.getWindow().getDecorView());
            return findText(robots.getWindow().getDecorView(), "天气助手") != null
                    && findText(robots.getWindow().getDecorView(), robots.getString(R.string.group_robot_enabled)) != null;
        });
    }
}
