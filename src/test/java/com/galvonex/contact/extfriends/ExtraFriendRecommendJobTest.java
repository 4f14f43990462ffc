package com.galvonex.contact.extfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;

import com.galvonex.contact.navorg.OrganStructureActivityTest;
import com.galvonex.im.ImJobs;
import com.galvonex.ui.fragment.ExtraFriendRecommendOnlyFragment;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * External contacts on the stand-in: 张三 has an external contact, so the new partners screen lists those recommended to
 * him with their recommendation; 添加 invites one and 接受 takes one who asked him, both 已添加 on reopening; his contact's row
 * opens that contact's card with his phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class ExtraFriendRecommendJobTest extends StandInSession {

    @Test
    public void thePartnersRecommendedToMeAreListed() throws Exception {
        Intent open = job.fromTab(MenuType.CONTACTS, R.id.ll_item_show_recommends, ExtraFriendRecommendActivity.class);
        ExtraFriendRecommendActivity partners = Robolectric.buildActivity(ExtraFriendRecommendActivity.class, open).setup().get();
        ListView list = listOf(partners);
        assertTrue(rows(list).contains("钱七"));
        assertFalse(rows(list).contains("周九"));
        assertTrue(rows(list).toString(), rows(list).contains("对方: 孙八负责星河物流的对接，推荐你认识"));

        // 添加 invites 孙八: the invitation's result shows and his row reads 已添加; 郑十一 asked me, and 接受 makes him my contact
        row(list, "孙八").findViewById(R.id.item_button).performClick();
        JobServer.waitUntil(() -> button(list, "孙八").equals("已添加"));
        assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("接受", button(list, "郑十一"));
        row(list, "郑十一").findViewById(R.id.item_button).performClick();
        JobServer.waitUntil(() -> button(list, "郑十一").equals("已添加"));
        // both stay so on reopening
        ListView again = listOf(Robolectric.buildActivity(ExtraFriendRecommendActivity.class, open).setup().get());
        assertEquals("已添加", button(again, "孙八"));
        assertEquals("已添加", button(again, "郑十一"));

        // 钱七's row opens 钱七's card
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (OrganStructureActivityTest.texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).contains("钱七")) {
                list.performItemClick(null, i, i);
            }
        }
        Intent card = JobServer.nextStartedForResult(partners, XTUserInfoFragmentNewActivity.class).intent;
        assertEquals("e1_ext", card.getStringExtra("userId"));
        XTUserInfoFragmentNewActivity his = Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class, card).setup().get();
        RecyclerView shown = his.findViewById(R.id.user_info_listview);
        JobServer.waitUntil(() -> OrganStructureActivityTest.rows(shown).toString().contains("华东贸易有限公司"));
        assertTrue(OrganStructureActivityTest.rows(shown).contains("钱七"));
        // he is my contact: his phone shows, and the bar offers no 加为外部好友
        assertTrue(OrganStructureActivityTest.rows(shown).toString(), OrganStructureActivityTest.rows(shown).contains("13900000001"));
        assertNull(ImJobs.findText(his.getWindow().getDecorView(), "加为外部好友"));
    }

    /** The partners list of the screen, once its first page has come. */
    public static ListView listOf(ExtraFriendRecommendActivity partners) throws Exception {
        JobServer.waitUntil(() -> partners.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ExtraFriendRecommendOnlyFragment && f.getView() != null));
        ListView list = partners.findViewById(R.id.mListView);
        JobServer.waitUntil(() -> rows(list).contains("孙八"));
        return list;
    }

    private static String button(ListView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.item_button)).getText().toString();
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (OrganStructureActivityTest.texts(row, new ArrayList<>()).contains(name)) {
                return row;
            }
        }
        return null;
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OrganStructureActivityTest.texts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }
}
