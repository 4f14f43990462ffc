package com.galvonex.contact;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.DatabaseManager;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 39 (pick from phone contacts, as adding an external friend opens it): the phone contacts are
 * brought down from the server and listed (by number, as no address-book name came with them).
 */
@RunWith(RobolectricTestRunner.class)
public class MobileContactSelectorActivityTest {

    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        DatabaseManager.getInstance().reset(); // none stored yet (the store outlives a test)
        server.answers.put("/openaccess/extcontact/getContactExtUsers", "{\"updateTime\":\"2024-01-02 03:04:05\",\"count\":1}\n"
                + "{\"id\":\"e1\",\"name\":\"钱七\",\"defaultPhone\":\"13800000001\",\"extstatus\":1,\"status\":3}\n");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), out);
        }
        return out;
    }

    @Test
    public void phoneContactsAreListed() throws Exception {
        OutSideFriendsActivity friends = Robolectric.buildActivity(OutSideFriendsActivity.class).setup().get();
        friends.getTitleBar().getTopRightBtn().performClick();
        MobileContactSelectorActivity selector = HomeTabs.opened(friends, MobileContactSelectorActivity.class);

        final ListView list = selector.findViewById(R.id.lv_cloudhub_all);
        assertTrue(shown(list).toString(), await(() -> shown(list).contains("13800000001")));
    }
}
