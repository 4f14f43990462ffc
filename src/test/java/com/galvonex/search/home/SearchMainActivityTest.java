package com.galvonex.search.home;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvonex.room.base.RoomManager;
import com.galvonex.search.all.SearchAllFragment;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Search, opened as the launcher's shortcut opens it, on the stand-in (the Contacts tab's search shows its
 * 联系人 tab alone): the 全部 tab shows the colleagues, the group chats, the chat records and the files of the chats
 * and of the cloud disk that match, under their headers; a word nothing matches ends in the empty page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SearchMainActivityTest extends StandInSession {

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), out);
        }
        return out;
    }

    @Test
    public void allTabShowsWhatMatches() throws Exception {
        Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup();
        // opened as the launcher's search shortcut (ShortcutHelper) opens it
        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class,
                new Intent(Intent.ACTION_VIEW, null, RuntimeEnvironment.getApplication(), SearchMainActivity.class)).setup().get();
        View all = search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchAllFragment).findFirst().get().getView();
        ListView list = all.findViewById(R.id.search_listview);
        EditText box = search.findViewById(R.id.search_main_et);
        // colleagues, and the group chats with them; the chat files and the cloud disk's; the chats' records
        box.setText("李");
        JobServer.waitUntil(() -> shown(list).containsAll(Arrays.asList("李四", "群组", "研发群", "福利群")));
        box.setText("会议");
        JobServer.waitUntil(() -> shown(list).containsAll(Arrays.asList("文件", "云文档")) && Collections.frequency(shown(list), "会议纪要.txt") >= 2);
        box.setText("周会");
        JobServer.waitUntil(() -> shown(list).containsAll(Arrays.asList("研发群", "大家好，周会改到下午三点。")));
        box.setText("无此内容");
        JobServer.waitUntil(() -> all.findViewById(R.id.search_common_noresult).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedHistoryWriteOnTapRaisesNoUnhandledError() throws Exception {
        Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup();
        SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class,
                new Intent(Intent.ACTION_VIEW, null, RuntimeEnvironment.getApplication(), SearchMainActivity.class)).setup().get();
        View all = search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchAllFragment).findFirst().get().getView();
        ListView list = all.findViewById(R.id.search_listview);
        ((EditText) search.findViewById(R.id.search_main_et)).setText("李");
        JobServer.waitUntil(() -> shown(list).contains("李四"));
        int row = 0;
        while (!texts(list.getAdapter().getView(row, null, list), new ArrayList<>()).contains("李四")) {
            row++;
        }
        // a storage error: the history table is gone
        RoomManager.getDatabase().getOpenHelper().getWritableDatabase().execSQL("DROP TABLE recent_searches");
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(Collections.emptyList(), unhandled);
    }
}
