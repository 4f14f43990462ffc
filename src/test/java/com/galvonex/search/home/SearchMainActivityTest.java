package com.galvonex.search.home;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.search.all.SearchAllFragment;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 58 (search, as the message tab opens it): the 全部 tab shows what matches, grouped under
 * headers; when the server's searches fail, the searching tip gives way to the empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {

    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        server.answers.put("/gateway/xt-robot/searchRobot", "{\"success\":true,\"data\":{\"hasMore\":false,"
                + "\"list\":[{\"robotId\":\"r1\",\"robotName\":\"张小助\"}]}}");
        PersonDetail person = new PersonDetail();
        person.id = "p3";
        person.name = "张三";
        person.status = 3;
        PersonCacheHelper.getInstance().saveDetail(person, false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), out);
        }
        return out;
    }

    private SearchAllFragment open(String keyword) {
        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchMainActivity.class)
                        .putExtra("search_from_message", true)).setup().get();
        ((EditText) search.findViewById(R.id.search_main_et)).setText(keyword);
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchAllFragment) {
                return (SearchAllFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void allTabShowsGroupedResults() throws Exception {
        View all = open("张").getView();
        final ListView list = all.findViewById(R.id.search_listview);
        final View searching = all.findViewById(R.id.search_searching_tv);

        // each kind's results come in their own answer: all of them are awaited
        assertTrue(server.requests.toString(), await(() -> shown(list).containsAll(Arrays.asList("联系人", "张三", "机器人", "张小助"))
                && searching.getVisibility() != View.VISIBLE));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void serverErrorsEndTheSearchingTip() throws Exception {
        for (String path : new String[]{"/openaccess/contacts/searchInfoForMobileEnd", "/xuntong/ecLite/convers/v2/file/search.action",
                "/api/sapphire/c/space/searchUser", "/openaccess/newrest/searchExtPersons", "/api/sapphire/c/search/cloudFile/searchCloudFile",
                "/xuntong/ecLite/convers/text/searchByGroup", "/yzj-info/search/attachments", "/gateway/xt-robot/searchRobot",
                "/api/sapphire/c/search/GroupUser/searchGroupInfoByName", "/openaccess/lightapp/huntApp"}) {
            server.answers.put(path, "{\"success\":false,\"errorCode\":500,\"error\":\"服务器错误\"}");
        }
        View all = open("王").getView();
        final View searching = all.findViewById(R.id.search_searching_tv);
        final View empty = all.findViewById(R.id.search_common_noresult);
        assertTrue(await(() -> server.requestTo("/gateway/xt-robot/searchRobot") != null
                && searching.getVisibility() != View.VISIBLE && empty.getVisibility() == View.VISIBLE));
    }
}
