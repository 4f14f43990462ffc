package com.galvonex.im.group.setting.ui;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.galvonex.im.ImJobs.ok;
import static com.galvonex.im.ImJobs.sent;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.util.ObjectHolder2;
import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatSettingGroupNameModifyActivity;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.group.CreateGroupActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** Group settings opened from a chat's title bar: the group is renamed, and from a single chat a group is created. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = ImJobs.logIn();
    }

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    /** Opens the group's chat, waits for its title, and opens its settings from the title bar. */
    private GroupSettingActivity openSettings(String groupId, String title, int type, String members) throws Exception {
        job.answers.put("/xuntong/ecLite/convers/v2/groupInfo.action", ok("{\"groupId\":\"" + groupId + "\",\"groupName\":\""
                + title + "\",\"groupType\":" + type + ",\"status\":3,\"participantIds\":[" + members + "]}"));
        ChatActivity chat = ImJobs.open(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", groupId));
        TextView name = chat.findViewById(R.id.groupName);
        waitUntil(() -> name.getText().toString().startsWith(title));
        chat.getTitleBar().getTopRightBtn().performClick();
        return ImJobs.open(GroupSettingActivity.class, JobServer.nextStarted(chat, GroupSettingActivity.class));
    }

    @Test
    public void settingsOpenAndRenameTheGroup() throws Exception {
        GroupSettingActivity settings = openSettings("ims1", "研发群", 2, "\"u2\",\"u3\"");
        TextView name = settings.findViewById(R.id.tv_group_name);
        waitUntil(() -> "研发群".equals(name.getText().toString()));
        layOut(settings.getWindow().getDecorView());
        assertEquals("群成员(3)", ((TextView) settings.findViewById(R.id.group_participant_count)).getText().toString());

        settings.findViewById(R.id.ll_group_name).performClick();
        Intent editor = JobServer.nextStarted(settings, ChatSettingGroupNameModifyActivity.class);
        shadowOf(settings).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("groupname", "研发二组"));
        waitUntil(() -> "研发二组".equals(name.getText().toString()));
        JSONObject rename = sent(job, "/xuntong/ecLite/convers/group/updateGroupName.action").get(0);
        assertEquals("ims1", rename.getString("groupId"));
        assertEquals("研发二组", rename.getString("groupName"));
        assertEquals("研发二组", Cache.loadGroup("ims1").groupName);
    }

    @Test
    public void aGroupIsCreatedFromASingleChatsSettings() throws Exception {
        job.answers.put("/openaccess/contacts/getPersonInfoById", ok("[{\"id\":\"u2\",\"name\":\"李四\"}]"));
        GroupSettingActivity settings = openSettings("ims2", "李四", 1, "\"u2\"");
        layOut(settings.getWindow().getDecorView());
        SimpleGridView members = settings.findViewById(R.id.simple_grid_participants);
        // the last tile is the "add" one
        ViewGroup lastRow = (ViewGroup) members.getChildAt(members.getChildCount() - 1);
        ImJobs.tap(lastRow.getChildAt(lastRow.getChildCount() - 1));
        Intent picker = JobServer.nextStarted(settings, PersonContactsSelectActivity.class);
        // the picker hands back its choice: the ids in the result, the people in the shared holder
        PersonDetail chosen = new PersonDetail();
        chosen.id = "u3";
        chosen.name = "赵六";
        ObjectHolder2.getInstance().setObject(new ArrayList<>(Collections.singletonList(chosen)));
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("personId", new String[]{"u3"}));
        Intent create = JobServer.nextStarted(settings, CreateGroupActivity.class);
        CreateGroupActivity creating = ImJobs.open(CreateGroupActivity.class, create);
        waitUntil(creating::isFinishing);

        job.answers.put("/xuntong/ecLite/convers/v3/createGroup.action", ok("{\"groupId\":\"ims3\",\"groupName\":\"李四、赵六\","
                + "\"groupType\":2,\"status\":3,\"participantIds\":[\"u2\",\"u3\"]}"));
        shadowOf(settings).receiveResult(create, shadowOf(creating).getResultCode(), shadowOf(creating).getResultIntent());
        // the group is created with both people, and the settings hand the new group back to the chat
        waitUntil(settings::isFinishing);
        JSONObject created = sent(job, "/xuntong/ecLite/convers/v3/createGroup.action").get(0);
        assertEquals("[\"u2\",\"u3\"]", created.getJSONArray("userIds").toString());
        assertEquals("ims3", shadowOf(settings).getResultIntent().getStringExtra("groupId"));
        assertEquals("李四、赵六", Cache.loadGroup("ims3").groupName);
    }
}
