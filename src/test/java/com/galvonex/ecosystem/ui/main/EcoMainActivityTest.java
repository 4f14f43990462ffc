package com.galvonex.ecosystem.ui.main;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 37 (the partner ecosystem, as its route opens it): the user's spaces are listed under their title. */
@RunWith(RobolectricTestRunner.class)
public class EcoMainActivityTest {

    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        server.answers.put("/api/linkspace/groupChat/pc/getSpaceList", "{\"success\":true,\"data\":{\"list\":["
                + "{\"id\":\"s1\",\"spaceName\":\"星河空间\",\"userType\":1}]}}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void spacesAreListed() throws Exception {
        EcoMainActivity eco = Robolectric.buildActivity(EcoMainActivity.class).setup().get();
        final RecyclerView list = eco.findViewById(R.id.eco_fm_child_rv);

        assertTrue(server.requests.toString(), await(() -> HomeTabs.shown(list).contains("星河空间")));
        assertTrue(HomeTabs.shown(list).toString(), HomeTabs.shown(list).containsAll(Arrays.asList("空间", "主企业")));
    }
}
