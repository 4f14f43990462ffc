/*
 * Robolectric tests for ChatActivity against a fresh JobServer created in setUp. Each test loads
 * canned replies into job.answers keyed by request path, opens a group chat, drives its views, and
 * then checks both the screen and the request bodies the server recorded, read back through
 * sent(job, path). openChat must come before receipt, because receipt reads the groupId that
 * openChat stores. Each send is preceded by its own receipt so it gets its own server msgId. One
 * test also runs a separate process started through JobServer.startStandIn.
 */
package com.galvonex.im.chat.ui;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.galvonex.im.ImJobs.ok;
import static com.galvonex.im.ImJobs.sent;
import static com.galvonex.im.ImJobs.tap;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.mediapicker.bean.PictureFile;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The chat of a group (测试群, three members), opened after the login, against JobServer. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Indexes into sent(job, SEND) count every send in the whole test, so get(2) is the third
     * message sent, not the third of one kind.
     */
    private static final String SEND = "/xuntong/ecLite/convers/send.action";

    private JobServer job;
    private ChatActivity chat;
    /**
     * Set by openChat and read by receipt, so a receipt built before any chat is opened would
     * carry a null group id.
     */
    private String groupId;

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted before the server and activity start, so code that
        // checks the storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        job = ImJobs.server();
    }

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    /** The server's receipt of a sent message: its id, and the time now as the server writes it. */
    private void receipt(String msgId, int unread) {
        // The zone is fixed at GMT+8 so the written time does not depend on the JVM's default
        // zone. For example, receipt("m9", 2) in group imc1 answers
        // {"groupId":"imc1","msgId":"m9","sendTime":"<now>","unreadUserCount":2}.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        job.answers.put(SEND, ok("{\"groupId\":\"" + groupId + "\",\"msgId\":\"" + msgId + "\",\"sendTime\":\""
                + format.format(new Date()) + "\",\"unreadUserCount\":" + unread + "}"));
    }

    /**
     * Opens the chat of a group of its own (the store keeps each test's messages and groups: named apart from the
     * stand-in's 研发群), with the group's extra fields.
     */
    private void openChat(String id, String fields) throws Exception {
        // This is stored first so that receipt calls made after openChat name the same group.
        groupId = id;
        ImJobs.logIn(job);
        // The two participants plus the logged-in user give the awaited title 测试群(3). fields is
        // spliced in raw after participantIds, so it must be empty or start with a comma, as
        // ",\"lastReadMsgId\":\"m1\",..." does.
        job.answers.put("/xuntong/ecLite/convers/v2/groupInfo.action", ok("{\"groupId\":\"" + id + "\",\"groupName\":\"测试群\","
                + "\"groupType\":2,\"status\":3,\"participantIds\":[\"u2\",\"u3\"]" + fields + "}"));
        chat = ImJobs.open(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", id));
        TextView title = chat.findViewById(R.id.groupName);
        waitUntil(() -> "测试群(3)".equals(title.getText().toString()));
    }

    /**
     * The list is laid out on every call so rows added since the last check exist as views, which
     * is why waits call rows() and not the list directly.
     */
    private View rows() {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        layOut(list);
        return list;
    }

    /**
     * sends is the expected running total of send requests, not a count for this text: the second
     * message of a test passes 2.
     */
    private void sendText(String text, int sends) throws Exception {
        ((EditText) chat.findViewById(R.id.chat_bottom_edit_input)).setText(text);
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        waitUntil(() -> findText(rows(), text) != null && sent(job, SEND).size() == sends);
    }

    /**
     * Returns the view's y coordinate in window space, so views in different parents can be
     * compared for vertical order.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /**
     * 张三 opens 研发群 on a phone, against the stand-in: the title bar on top, the messages laid out
     * below it, the input bar under the list, the "+" panel hidden once closed (and in a later chat), the multi-select bar
     * in the input bar's place until cancelled; a received file opens.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void chatOnAPhoneShowsItsMessagesAndOpensAReceivedFile() throws Exception {
        // The process is destroyed in the finally block, so it stops even when an assertion fails.
        Process standIn = JobServer.startStandIn();
        try {
            ImJobs.logIn(job);
            chat = ImJobs.open(ChatActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", "g1"));
            RecyclerView list = chat.findViewById(R.id.recyclerView);
            waitUntil(() -> findText(list, "会议纪要.txt") != null && findText(list, "大家好，周会改到下午三点。") != null);
            // Running the main looper's queued tasks lets posted layout finish before any size or
            // position is measured.
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = findText(list, "大家好，周会改到下午三点。");
            View bar = chat.findViewById(R.id.chat_bottom_ll_tab);
            // The screen is 780dp at xxhdpi, 2340 pixels high, so a list taller than 1000 pixels
            // takes a large share of it.
            assertTrue(list.getHeight() > 1000 && text.getHeight() > 0 && text.getWidth() > 0);
            assertTrue(top(chat.findViewById(R.id.titlebar)) + chat.findViewById(R.id.titlebar).getHeight() <= top(text));
            assertTrue(top(text) + text.getHeight() <= top(list) + list.getHeight() && top(list) + list.getHeight() <= top(bar));
            assertTrue(bar.isShown() && bar.getHeight() > 0 && chat.findViewById(R.id.chat_bottom_edit_input).getWidth() > 0);
            // the app's first chat shows the "+" panel once, under the input bar; "+" closes it
            View panel = chat.findViewById(R.id.session_function_item_layout);
            // The check is conditional, so the test passes whether or not the panel appears;
            // either way it must be hidden afterwards.
            if (panel.isShown()) {
                assertTrue(top(bar) + bar.getHeight() <= top(panel));
                chat.findViewById(R.id.chat_bottom_btn_more).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(panel.isShown());
            // multi-select: its bar takes the input bar's place until its cancel row is tapped
            longPress("大家好，周会改到下午三点。", "更多");
            View multi = chat.findViewById(R.id.msg_more_bottom);
            assertTrue(multi.isShown() && !bar.isShown() && chat.findViewById(R.id.tv_multi_sel_cancel).isShown());
            tap(chat.findViewById(R.id.tv_multi_sel_cancel));
            assertTrue(bar.isShown() && !multi.isShown());

            View file = findText(list, "会议纪要.txt");
            // This climbs from the file name's TextView up to the enclosing row with id layout,
            // which is the view that handles the click.
            while (file.getId() != R.id.layout) {
                file = (View) file.getParent();
            }
            assertTrue(file.getHeight() > 0 && file.getWidth() > 0);
            file.performClick();
            Intent preview = JobServer.nextStarted(chat, FilePreviewActivity.class);
            // f2 is the file id of the received file, carried in the Serializable extra
            // previewfile.
            assertEquals("f2", ((KdFileInfo) preview.getSerializableExtra("previewfile")).getFileId());
            // a later chat opens without the panel: its list and input bar take the screen
            ChatActivity next = ImJobs.open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", "g2"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!next.findViewById(R.id.session_function_item_layout).isShown() && next.findViewById(R.id.chat_bottom_ll_tab).isShown());
            // Equal list heights show that, with no panel in the second chat, the list gets the
            // same space as in the first.
            assertEquals(list.getHeight(), next.findViewById(R.id.recyclerView).getHeight());
        } finally {
            standIn.destroy();
        }
    }

    @Test
    public void textPictureAndFileAreSentAndShown() throws Exception {
        openChat("imc1", "");
        receipt("m9", 2);
        sendText("你好", 1);
        // msgType 2 is what a sent text message carries. The picture and file messages below are
        // checked against their own types.
        assertEquals("你好", sent(job, SEND).get(0).getString("content"));
        assertEquals(2, sent(job, SEND).get(0).getInt("msgType"));
        // the receipt's copy replaces the one stored while sending
        waitUntil(() -> MsgCacheItem.loadMsg("imc1", "m9") != null);
        assertEquals("你好", MsgCacheItem.loadMsg("imc1", "m9").content);
        // After the receipt, the text is stored under the server id m9, and nothing remains under
        // the clientMsgId the request carried.
        assertNull(MsgCacheItem.loadMsg("imc1", sent(job, SEND).get(0).getString("clientMsgId")));

        // a picture picked in the gallery is uploaded, then sent as a picture message
        File png = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40 by 30 PNG is written so the upload has a file. Its byte length is echoed
            // in the upload answer so the sizes agree.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        job.answers.put("/docrest/doc/file/uploadfile", ok("[{\"fileId\":\"p1\",\"length\":" + png.length()
                + ",\"fileName\":\"photo.png\"}]"));
        receipt("m10", 2);
        // The pick button starts an activity. receiveResult then returns the picked file to that
        // intent as a successful result, with no picker running.
        chat.findViewById(R.id.chat_bottom_btn_pic).performClick();
        PictureFile picture = new PictureFile();
        picture.setPath(png.getPath());
        picture.setMime("image/png");
        ArrayList<PictureFile> picked = new ArrayList<>();
        picked.add(picture);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_MEDIA_PICK_DATA", picked));
        waitUntil(() -> sent(job, SEND).size() == 2);
        assertNotNull(job.requestTo("/docrest/doc/file/uploadfile"));
        JSONObject pictureSent = sent(job, SEND).get(1);
        assertEquals(8, pictureSent.getInt("msgType"));
        assertEquals("p1", new JSONObject(pictureSent.getString("param")).getString("file_id"));
        // The image row only counts once rows() has laid it out.
        waitUntil(() -> rows().findViewById(R.id.chatting_msg_item_image) != null);

        // a cloud file chosen from the panel's cloud-disk item is sent as a file message
        receipt("m11", 2);
        chat.findViewById(R.id.chat_bottom_btn_more).performClick();
        // The pager is laid out first so that its page items exist for findText to reach 云盘.
        layOut(chat.findViewById(R.id.session_function_item_vPager));
        tap(findText(chat.findViewById(R.id.session_function_item_vPager), "云盘"));
        ArrayList<KdFileInfo> chosen = new ArrayList<>();
        // This builds the cloud file the result returns, with id f1, name 计划.docx, type docx and
        // size 2048. The sent param must carry the id f1.
        chosen.add(new KdFileInfo("f1", "计划.docx", "docx", 2048, "2026-12-14 09:00:00"));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("fileList", chosen));
        waitUntil(() -> sent(job, SEND).size() == 3 && findText(rows(), "计划.docx") != null);
        assertEquals("f1", new JSONObject(sent(job, SEND).get(2).getString("param")).getString("file_id"));
    }

    /** Long-presses the message's bubble (touched at 500, 900) and taps the menu item. */
    private void longPress(String message, String action) {
        View bubble = findText(rows(), message);
        // This climbs from the message text to its message_content ancestor, which is the view
        // that takes the long press.
        while (bubble.getId() != R.id.message_content) {
            bubble = (View) bubble.getParent();
        }
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 900, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 500, 900, 0));
        bubble.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        tap(findText(menu.getContentView(), action));
    }

    @Test
    public void longPressOffersReplyForwardWithdrawAndDeleteEachActing() throws Exception {
        openChat("imc2", "");
        receipt("m20", 2);
        sendText("你好", 1);
        receipt("m21", 2);
        sendText("再见", 2);
        // after the receipt, the sent message tells how many members have not read it yet
        waitUntil(() -> findText(rows(), "2人未读") != null);

        longPress("你好", "回复");
        assertEquals("回复张三", ((EditText) chat.findViewById(R.id.chat_bottom_edit_input)).getHint().toString());

        longPress("你好", "转发");
        assertEquals(com.galvonex.im.forward.activity.ForwardingSelectActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        longPress("再见", "删除");
        // Deleting sends nothing: the send count is still 2 when the withdraw below makes it 3.
        waitUntil(() -> findText(rows(), "再见") == null);

        receipt("m22", 0);
        longPress("你好", "撤回");
        waitUntil(() -> sent(job, SEND).size() == 3 && findText(rows(), "撤回了一条消息", true) != null);
        JSONObject withdraw = sent(job, SEND).get(2);
        assertEquals(9, withdraw.getInt("msgType"));
        // The withdraw names m20, the server id from the first receipt, not the client id of the
        // request.
        assertEquals("m20", new JSONObject(withdraw.getString("param")).getString("withdrawMsgId"));
    }

    /** A reply goes out with the id of the message it answers; the text typed after it is a message of its own. */
    @Test
    public void aReplyNamesItsMessageAndTheNextTextIsANewMessage() throws Exception {
        openChat("imc4", "");
        receipt("m40", 2);
        sendText("你好", 1);
        waitUntil(() -> findText(rows(), "2人未读") != null);
        longPress("你好", "回复");
        receipt("m41", 2);
        ((EditText) chat.findViewById(R.id.chat_bottom_edit_input)).setText("好的");
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        // The reply is shown quoting the sender's name, and it is the second send.
        waitUntil(() -> findText(rows(), "回复@张三 : 好的") != null && sent(job, SEND).size() == 2);
        assertEquals("m40", new JSONObject(sent(job, SEND).get(1).getString("param")).getString("replyMsgId"));
        receipt("m42", 2);
        sendText("收到", 3);
        // The text sent after the reply has no replyMsgId, so the reply state ends with the
        // message that used it.
        assertFalse(sent(job, SEND).get(2).getString("param").contains("replyMsgId"));
        assertNotNull(findText(rows(), "回复@张三 : 好的"));
    }

    /**
     * This is a depth-first search in child order. It returns root itself if it matches, otherwise
     * the first matching descendant, or null when none matches.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void receivedPictureOpensWithTheAtMeTipAndTheEmojiPanel() throws Exception {
        // The list answer holds a received picture (m5) and a text (m6), and their earliest send
        // time is 09:00.
        job.answers.put("/xuntong/ecLite/convers/msgList.action", ok("{\"groupId\":\"imc3\",\"count\":2,\"more\":false,\"list\":["
                + "{\"msgId\":\"m5\",\"fromUserId\":\"u2\",\"sendTime\":\"2026-12-14 09:00:00\",\"msgType\":4,"
                + "\"content\":\"[图片]\",\"param\":{\"file_id\":\"p2\",\"name\":\"风景.png\",\"ext\":\"png\",\"size\":\"1024\"}},"
                + "{\"msgId\":\"m6\",\"fromUserId\":\"u3\",\"sendTime\":\"2026-12-14 09:01:00\",\"msgType\":2,"
                + "\"content\":\"看看这张\"}]}"));
        // The two mentions, m3 at 08:00 and m4 at 08:30, are both older than m5, which gives the
        // tip's count of 2.
        job.answers.put("/xuntong/ecLite/convers/text/searchAtInGroup", ok("{\"list\":["
                + "{\"groupId\":\"imc3\",\"id\":\"m3\",\"sender\":\"u2\",\"sendTime\":\"2026-12-14 08:00:00\"},"
                + "{\"groupId\":\"imc3\",\"id\":\"m4\",\"sender\":\"u3\",\"sendTime\":\"2026-12-14 08:30:00\"}]}"));
        openChat("imc3", ",\"lastReadMsgId\":\"m1\",\"param\":{\"notifyType\":1}");
        waitUntil(() -> findText(rows(), "看看这张") != null);

        // the two mentions older than the first shown message are offered in the tip
        TextView tip = chat.findViewById(R.id.chat_unread);
        waitUntil(() -> tip.isShown() && "2条@我的消息".equals(tip.getText().toString()));

        // the emoji panel lists its emoji
        chat.findViewById(R.id.chat_bottom_btn_face).performClick();
        View emoji = chat.findViewById(R.id.epp_emotion);
        layOut(emoji);
        // The emoji grid is looked up inside the panel's first child, since it has no id of its
        // own in this test.
        RecyclerView grid = (RecyclerView) find(((ViewGroup) emoji).getChildAt(0), RecyclerView.class);
        assertTrue(emoji.isShown() && grid.getAdapter().getItemCount() > 0);

        // the received picture opens in the viewer
        rows().findViewById(R.id.image_layout).performClick();
        Intent viewer = JobServer.nextStarted(chat, MultiImagesFrameActivity.class);
        MultiImagesFrameActivity images = ImJobs.open(MultiImagesFrameActivity.class, viewer);
        layOut(images.getWindow().getDecorView());
        // A SubsamplingScaleImageView inside the gallery shows that the viewer built its image
        // view for the picture.
        assertNotNull(find(images.findViewById(R.id.gallery), SubsamplingScaleImageView.class));
    }

    /** An exclusive red packet shows each recipient, one that has no picture too. */
    @Test
    public void anExclusiveRedPacketShowsARecipientWithoutAPicture() throws Exception {
        // The one recipient, 王五, has only wbUseId and name, with no picture field, and its name
        // must still appear in the row.
        job.answers.put("/xuntong/ecLite/convers/msgList.action", ok("{\"groupId\":\"imc4\",\"count\":1,\"more\":false,\"list\":["
                + "{\"msgId\":\"m7\",\"fromUserId\":\"u2\",\"sendTime\":\"2026-12-14 09:00:00\",\"msgType\":13,\"content\":\"[红包]\","
                + "\"param\":{\"title\":\"给你的\",\"redpkgExtType\":\"exclusive\",\"users\":[{\"wbUseId\":\"u3\",\"name\":\"王五\"}]}}]}"));
        openChat("imc4", "");
        waitUntil(() -> findText(rows(), "给你的") != null);
        assertNotNull(findText(rows(), "王五"));
    }

    /** A robot's card message whose card has one submit button. */
    private static JSONObject card(String msgId, String clickId, String button) throws Exception {
        JSONObject action = new JSONObject().put("type", "Action.Submit").put("title", button)
                .put("data", new JSONObject().put("eventType", "choose"));
        JSONObject card = new JSONObject().put("type", "AdaptiveCard").put("actions", new JSONArray().put(action));
        // cardListJson holds the cards as a JSON string, not an array, and aiResult is itself a
        // string placed inside param.
        String aiResult = new JSONObject().put("id", clickId).put("cardListJson", new JSONArray().put(card).toString()).toString();
        // The second character of msgId is used as the minute digit, so m1 is sent at minute 01
        // and m2 at minute 02. Ids must therefore be one letter followed by one digit.
        return new JSONObject().put("msgId", msgId).put("fromUserId", "BOT-1").put("sendTime", "2026-12-14 09:0" + msgId.charAt(1) + ":00")
                .put("msgType", 21).put("content", "[卡片]").put("param", new JSONObject().put("aiResult", aiResult));
    }

    /** Of two robot cards, a button of the first tells the robot of the first card's click. */
    @Test
    public void aCardButtonActsForItsOwnCard() throws Exception {
        // The two cards have click ids c1 and c2, so a click recorded with c1 shows the 同意 button
        // acted for the first card and not the second.
        job.answers.put("/xuntong/ecLite/convers/msgList.action", ok(new JSONObject().put("groupId", "imc5").put("count", 2)
                .put("more", false).put("list", new JSONArray().put(card("m1", "c1", "同意")).put(card("m2", "c2", "拒绝"))).toString()));
        openChat("imc5", "");
        waitUntil(() -> findText(rows(), "同意") != null && findText(rows(), "拒绝") != null);
        findText(rows(), "同意").performClick();
        waitUntil(() -> !sent(job, "/gateway/xt-robot/card/buttonClick").isEmpty());
        assertEquals("c1", sent(job, "/gateway/xt-robot/card/buttonClick").get(0).getString("clickId"));
    }
}
