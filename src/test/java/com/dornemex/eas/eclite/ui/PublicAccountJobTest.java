/*
 * Two screen tests on StandInSession for public accounts. The first builds the subscription
 * screens directly with Robolectric and subscribes to 天气预报 on the add screen, then hands the add
 * screen's result code back to the first screen and waits for the new row. The second goes through
 * the signed-in home screen with ImJobs, refreshes the list, follows one account from its info
 * page and unfollows another from its chat. It checks each change through followers, which reads
 * the account list under a second account's credentials. Replies arrive asynchronously, so each
 * step waits with JobServer.waitUntil before asserting.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.contact.HomeTabs;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Public accounts from the Contacts tab, on the stand-in: the subscribed ones are listed, another is subscribed to and joins them;
 * an account's page follows or unfollows it, and a followed one's chat shows its messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class PublicAccountJobTest extends StandInSession {

    /** The row of the list (laid out first) that shows the text. */
    private static View row(RecyclerView list, String text) {
        // A RecyclerView creates no rows until it is measured and laid out, so it is given a fixed
        // 1080 by 5000 pixel size; the tall height lets rows beyond one screenful be laid out too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // Only the children laid out right now are searched, so a row that is not bound yet is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Rows come in two layouts, one with text_view and one with first_line_text, and
            // whichever the row has holds its name.
            TextView name = child.findViewById(R.id.text_view) != null ? child.findViewById(R.id.text_view) : child.findViewById(R.id.first_line_text);
            if (name != null && text.equals(name.getText().toString())) {
                return child;
            }
        }
        // Returning null lets waitUntil keep polling until the row appears.
        return null;
    }

    @Test
    public void anAccountIsSubscribedToAndListed() throws Exception {
        // fromTab gives the intent that the Contacts tab's ll_pubacc entry would start.
        Intent open = job.fromTab(MenuType.CONTACTS, R.id.ll_pubacc, PublicSubscriptionActivity.class);
        PublicSubscriptionActivity mine = Robolectric.buildActivity(PublicSubscriptionActivity.class, open).setup().get();
        RecyclerView subscribed = mine.findViewById(R.id.recyclerview);
        // The first load must show 公司新闻 but not 天气预报, which is not subscribed yet.
        JobServer.waitUntil(() -> ImJobs.findText(subscribed, "公司新闻") != null && ImJobs.findText(subscribed, "天气预报") == null);

        // The row labelled with ext_170 leads to the add screen through its image_view.
        HomeTabs.tapWhereShown(subscribed.findContainingItemView(ImJobs.findText(subscribed, mine.getString(R.string.ext_170))).findViewById(R.id.image_view));
        // nextStarted returns the intent that mine started, and the same intent is used below as
        // the request in receiveResult.
        Intent add = JobServer.nextStarted(mine, AddPublicSubscriptionActivity.class);
        AddPublicSubscriptionActivity all = Robolectric.buildActivity(AddPublicSubscriptionActivity.class, add).setup().get();
        RecyclerView others = all.findViewById(R.id.recyclerview);
        JobServer.waitUntil(() -> ImJobs.findText(others, "天气预报") != null);
        View weather = others.findContainingItemView(ImJobs.findText(others, "天气预报"));
        // The right button subscribes. Its label is checked without waiting, but the success toast
        // is waited for.
        HomeTabs.tapWhereShown(weather.findViewById(R.id.right_btn));
        assertEquals(all.getString(R.string.has_subscription), ((TextView) weather.findViewById(R.id.right_btn)).getText().toString());
        JobServer.waitUntil(() -> all.getString(R.string.subscribe_success).equals(ShadowToast.getTextOfLatestToast()));

        // Tapping the row body instead of its button opens the account's info page.
        HomeTabs.tapWhereShown(weather.findViewById(R.id.common_list_item));
        assertNotNull(JobServer.nextStarted(all, PublicInfoActivity.class));

        // The two screens were built apart, so the add screen's result code is delivered to the
        // first screen by hand before waiting for the new row.
        shadowOf(mine).receiveResult(add, shadowOf(all).getResultCode(), null);
        // row lays the list out on each poll, so the new row is found as soon as the list holds
        // it.
        JobServer.waitUntil(() -> row(subscribed, "天气预报") != null);

        // 更多订阅号 shows its title, and its back button closes it
        assertEquals(all.getString(R.string.app_subscription), ((TextView) all.findViewById(R.id.tv_title)).getText().toString());
        // The add screen, still open, is closed with its left button.
        HomeTabs.tapWhereShown(all.findViewById(R.id.btn_left));
        assertTrue(all.isFinishing());
    }

    @Test
    public void anAccountsPageFollowsOrUnfollowsItAndItsChatShowsItsNews() throws Exception {
        // The result of job.logIn is passed to ImJobs.logIn; the home screen it brings up is read
        // later as ImJobs.home.
        ImJobs.logIn(job, job.logIn());
        // JobServer.tab finds the Contacts tab on that home screen, and its ll_pubacc entry opens
        // the subscription list.
        HomeTabs.tapWhereShown(JobServer.tab(ImJobs.home, MenuType.CONTACTS).findViewById(R.id.ll_pubacc));
        PublicSubscriptionActivity mine = ImJobs.open(PublicSubscriptionActivity.class, JobServer.nextStarted(ImJobs.home, PublicSubscriptionActivity.class));
        RecyclerView subscribed = mine.findViewById(R.id.recyclerview);
        JobServer.waitUntil(() -> ImJobs.findText(subscribed, "公司新闻") != null);

        // 刷新, in its title bar, asks the stand-in for the accounts again
        int lists = JobServer.standInOutput().split("publicAccountList").length;
        // The count of publicAccountList in the server's output was taken before this tap, so the
        // wait below can tell the refresh request apart from earlier ones.
        HomeTabs.tapWhereShown(mine.findViewById(R.id.btn_right));
        JobServer.waitUntil(() -> JobServer.standInOutput().split("publicAccountList").length > lists);
        JobServer.answered();

        // 天气预报's page, from its row under 更多订阅号: its name and 订阅, which follows it
        HomeTabs.tapWhereShown(subscribed.findContainingItemView(ImJobs.findText(subscribed, mine.getString(R.string.ext_170))).findViewById(R.id.image_view));
        // ImJobs.open is given the screen class and the intent that mine started.
        AddPublicSubscriptionActivity all = ImJobs.open(AddPublicSubscriptionActivity.class, JobServer.nextStarted(mine, AddPublicSubscriptionActivity.class));
        RecyclerView others = all.findViewById(R.id.recyclerview);
        JobServer.waitUntil(() -> ImJobs.findText(others, "天气预报") != null);
        HomeTabs.tapWhereShown(others.findContainingItemView(ImJobs.findText(others, "天气预报")).findViewById(R.id.common_list_item));
        PublicInfoActivity weather = ImJobs.open(PublicInfoActivity.class, JobServer.nextStarted(all, PublicInfoActivity.class));
        // One button both follows and unfollows: its text is ext_559 while the account is not
        // followed and ext_558 once it is.
        Button follow = weather.findViewById(R.id.public_attention_unfollow_btn);
        // The page's name and button label are checked only after the getPersonInfo path has been
        // answered.
        JobServer.answered("/openaccess/contacts/getPersonInfo");
        assertEquals("天气预报", ((TextView) weather.findViewById(R.id.public_info_name)).getText().toString());
        assertEquals(weather.getString(R.string.ext_559), follow.getText().toString());
        HomeTabs.tapWhereShown(follow);
        // The label changes only after the follow request returns, so it is waited for; followers
        // then checks the change on the server.
        JobServer.waitUntil(() -> weather.getString(R.string.ext_558).contentEquals(follow.getText()));
        // memberIds comes back as JSON text, so contains looks for u1 inside that text.
        assertTrue(followers("XT-2").contains("u1"));

        // 公司新闻's chat, from 我的订阅: its news; its page, from the chat's title bar, unfollows it
        HomeTabs.tapWhereShown(subscribed.findContainingItemView(ImJobs.findText(subscribed, "公司新闻")).findViewById(R.id.image_view));
        ChatActivity news = ImJobs.open(ChatActivity.class, JobServer.nextStarted(mine, ChatActivity.class));
        // The chat list is laid out on every poll so that its message rows exist before findText
        // searches them.
        JobServer.waitUntil(() -> {
            ImJobs.layOut(news.findViewById(R.id.recyclerView));
            return ImJobs.findText(news.findViewById(R.id.recyclerView), "公司年会定于本月28日举行，欢迎报名节目。") != null;
        });
        // tapPicture reports whether the title bar showed the details drawable and tapped it; that
        // tap opens the account's info page.
        assertTrue(HomeTabs.tapPicture(news.getTitleBar(), R.drawable.selector_common_btn_details));
        PublicInfoActivity page = ImJobs.open(PublicInfoActivity.class, JobServer.nextStarted(news, PublicInfoActivity.class));
        Button unfollow = page.findViewById(R.id.public_attention_unfollow_btn);
        // The button must read ext_558, meaning followed, before the tap; otherwise the tap would
        // follow instead of unfollow.
        JobServer.waitUntil(() -> unfollow.isShown() && page.getString(R.string.ext_558).contentEquals(unfollow.getText()));
        HomeTabs.tapWhereShown(unfollow);
        JobServer.waitUntil(() -> page.getString(R.string.ext_559).contentEquals(unfollow.getText()));
        // After the unfollow, XT-1's member list no longer holds u1.
        assertFalse(followers("XT-1").contains("u1"));

        // 我的订阅's back button closes it
        HomeTabs.tapWhereShown(mine.findViewById(R.id.btn_left));
        // isFinishing shows that the back button finished the subscription list screen.
        assertTrue(mine.isFinishing());
    }

    /** The followers of the public account, as the stand-in tells 李四. */
    private static String followers(String account) throws Exception {
        // Asks the server's publicAccountList directly, under another account's credentials and
        // with an empty JSON body, and reads its data array.
        JSONArray all = ImJobs.as("13800000001", "secret2", "/xuntong/ecLite/convers/pubacct/publicAccountList.action", new JSONObject()).getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            // The account is matched by its id, and an id not in the list gives an empty string,
            // so contains then reads false.
            if (account.equals(all.getJSONObject(i).getString("id"))) {
                return all.getJSONObject(i).getJSONArray("memberIds").toString();
            }
        }
        return "";
    }
}
