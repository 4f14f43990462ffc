package com.melvenix.android.ui.fragment;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static com.jgxxjs.yzj.JobServer.printed;
import static com.jgxxjs.yzj.JobServer.standInOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.dornemex.emp.common.DesCrypto;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.cache.Cache;
import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * New colleagues, on the stand-in: the first look keeps the time of the colleagues' download, so nobody the
 * login brought is new; one who joins the company after it (a phone registered on the stand-in) comes with the next
 * login's download and is listed, and greeted (欢迎) in a chat. No screen of the app opens this one (only its adapter names it), so it is opened
 * here after the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class ColleagueNewMembersActivityTest extends StandInSession {

    @Override
    @After
    public void endTheSession() throws Exception {
        server.destroy();
        ImJobs.close(job);
    }

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    private static ListView opened() {
        return Robolectric.buildActivity(ColleagueNewMembersActivity.class).setup().get().findViewById(R.id.org_last_listview);
    }

    @Test
    public void aColleagueWhoJoinsAfterTheFirstLookIsListedAndGreeted() throws Exception {
        job.logIn();
        JobServer.waitUntil(() -> Cache.getPersonDetail("u4") != null);
        opened();
        JobServer.waitUntil(() -> AppPrefs.getContactLatestTime(EmpAccountManager.getInstance().getString("switch_company_current")) > 0);
        Thread.sleep(1000); // the stand-in's times are to the second

        String joined = register("13900000009");
        ImJobs.logIn(job, job.logIn());
        JobServer.waitUntil(() -> Cache.getPersonDetail(joined) != null);
        ListView list = opened();
        JobServer.waitUntil(() -> shown(list).contains("13900000009"));
        assertFalse(shown(list).contains("赵六"));
        // the title's button dismisses the list without greeting: it says so
        assertEquals("忽略", ((ColleagueNewMembersActivity) list.getContext()).getTitleBar().getTopRightBtn().getText().toString());

        // a finger on his row (his name) opens his card
        JobServer.waitUntil(() -> ImJobs.findText(list, "13900000009") != null);
        HomeTabs.tapWhereShown(ImJobs.findText(list, "13900000009"));
        Intent card = JobServer.nextStarted((Activity) list.getContext(), XTUserInfoFragmentNewActivity.class);
        assertNotNull("a finger on his row opens no card", card);
        assertEquals(joined, card.getStringExtra("userId"));
        // his row's greeting button, 欢迎, under a finger opens a chat with him
        HomeTabs.tapWhereShown(ImJobs.findText(list, "欢迎"));
        Intent chat = JobServer.nextStarted((Activity) list.getContext(), ChatActivity.class);
        assertEquals(joined, chat.getStringExtra("userId"));
        // the chat sends him the greeting picture (xiaoluo_hi of the shipped package): it shows in the chat, and his chat with 张三 has it
        ChatActivity greeted = ImJobs.open(ChatActivity.class, chat);
        JobServer.waitUntil(() -> {
            ImJobs.layOut(greeted.findViewById(R.id.recyclerView));
            ImageView greeting = greeted.findViewById(R.id.recyclerView).findViewById(R.id.chatting_msg_item_image);
            return greeting != null && greeting.getDrawable() != null && standInOutput().contains("/convers/send.action");
        });
        JSONObject his = ImJobs.as("13900000009", "joined9", "/xuntong/ecLite/convers/msgList.action", new JSONObject().put("userId", "u1"));
        assertEquals("emoji-xiaoluo-hi", his.getJSONObject("data").getJSONArray("list").getJSONObject(0).getJSONObject("param").getString("file_id"));
    }

    /** Another phone registers on the stand-in, with the codes it prints, and sets the password joined9: the id of the person who joins the company. */
    private static String register(String phone) throws Exception {
        String codeId = post("/openaccess/newrest/getPictureCode", new JSONObject()).getJSONObject("data").getString("codeId");
        post("/openaccess/newrest/activateAccount", new JSONObject().put("phone", phone).put("codeId", codeId)
                .put("code", printed("picture code " + codeId)));
        String code = DesCrypto.encryptDes(phone, printed("SMS to " + phone));
        JSONObject session = post("/openaccess/user/verifyCheckCodeAndActiveUser", new JSONObject().put("userName", phone)
                .put("verifyCode", code).put("register", "true"));
        assertTrue(session.toString(), session.getBoolean("success"));
        post("/openaccess/newrest/changePassword", new JSONObject().put("userName", phone).put("checkCode", code)
                .put("password", DesCrypto.encryptDes(phone, "joined9")));
        return session.getJSONObject("data").getString("id");
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.host + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
