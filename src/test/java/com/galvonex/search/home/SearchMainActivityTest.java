package com.galvonex.search.home;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galvonex.search.all.SearchAllFragment;
import com.galvonex.search.other.SearchOtherFragment;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 58 (search, from the Contacts tab, on the stand-in): the 全部 tab shows the colleagues and the group chats
 * that match under their headers, public accounts too; a word nothing matches ends in the empty page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SearchMainActivityTest {

    private JobServer job;
    private Process server;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        server = JobServer.startStandIn();
    }

    @After
    public void tearDown() throws Exception {
        server.destroy();
        HomeMainFragmentActivity.finishInstance();
        job.shutdown();
    }

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), out);
        }
        return out;
    }

    private static <T extends Fragment> T tab(SearchMainActivity search, Class<T> type) {
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void allTabShowsColleaguesGroupsAndPublicAccounts() throws Exception {
        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class,
                job.fromTab(MenuType.CONTACTS, R.id.txtSearchedit, SearchMainActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.search_main_et)).setText("研发");
        View all = tab(search, SearchAllFragment.class).getView();
        ListView list = all.findViewById(R.id.search_listview);
        JobServer.waitUntil(() -> shown(list).containsAll(Arrays.asList("研发群", "张三", "李四"))
                && all.findViewById(R.id.search_searching_tv).getVisibility() != View.VISIBLE);

        ((EditText) search.findViewById(R.id.search_main_et)).setText("新闻");
        JobServer.waitUntil(() -> shown(list).contains("公司新闻"));

        ((EditText) search.findViewById(R.id.search_main_et)).setText("无此内容");
        JobServer.waitUntil(() -> all.findViewById(R.id.search_common_noresult).getVisibility() == View.VISIBLE);
        assertTrue(tab(search, SearchOtherFragment.class) == null || tab(search, SearchOtherFragment.class).getView() != null);
    }
}
