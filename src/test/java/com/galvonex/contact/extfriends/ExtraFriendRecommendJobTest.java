package com.galvonex.contact.extfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;

import com.galvonex.contact.navorg.OrganStructureActivityTest;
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
 * Job 34 (external contacts) on the stand-in: 张三 has an external contact, so the new partners screen lists those recommended to
 * him with their recommendation; 添加 invites one, and a partner's row opens that partner's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class ExtraFriendRecommendJobTest extends StandInSession {

    @Test
    public void thePartnersRecommendedToMeAreListed() throws Exception {
        ExtraFriendRecommendActivity partners = Robolectric.buildActivity(ExtraFriendRecommendActivity.class,
                job.fromTab(MenuType.CONTACTS, R.id.ll_item_show_recommends, ExtraFriendRecommendActivity.class)).setup().get();
        JobServer.waitUntil(() -> partners.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ExtraFriendRecommendOnlyFragment && f.getView() != null));
        ListView list = partners.findViewById(R.id.mListView);
        JobServer.waitUntil(() -> rows(list).contains("孙八"));
        assertTrue(rows(list).contains("钱七"));
        assertFalse(rows(list).contains("周九"));
        assertTrue(rows(list).toString(), rows(list).contains("对方: 孙八负责星河物流的对接，推荐你认识"));

        // 添加 invites 孙八: the invitation's result shows and his row reads 已添加
        row(list, "孙八").findViewById(R.id.item_button).performClick();
        JobServer.waitUntil(() -> "已添加".contentEquals(((TextView) row(list, "孙八").findViewById(R.id.item_button)).getText()));
        assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());

        // 钱七's row opens 钱七's card
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (OrganStructureActivityTest.texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).contains("钱七")) {
                list.performItemClick(null, i, i);
            }
        }
        Intent card = JobServer.nextStartedForResult(partners, XTUserInfoFragmentNewActivity.class).intent;
        assertEquals("e1_ext", card.getStringExtra("userId"));
        RecyclerView shown = Robolectric.buildActivity(XTUserInfoFragmentNewActivity.class, card).setup().get().findViewById(R.id.user_info_listview);
        JobServer.waitUntil(() -> OrganStructureActivityTest.rows(shown).toString().contains("华东贸易有限公司"));
        assertTrue(OrganStructureActivityTest.rows(shown).contains("钱七"));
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
