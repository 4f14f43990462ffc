package com.galvonex.contact.extfriends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.List;

/** Job 34 (external contacts) on the stand-in: 张三 has an external contact, so the new partners screen lists those recommended to him. */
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
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OrganStructureActivityTest.texts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }
}
