package com.dornemex.eas.eclite.ui;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertEquals;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 40 (CRM customers, from the Contacts tab): the customer list opens with its four filters. */
@RunWith(RobolectricTestRunner.class)
public class CrmContactActivityTest {

    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        server.answers.put("/openaccess/newrest/getPersonInfo", "{\"success\":true,\"data\":[{\"id\":\"u1\",\"orgId\":\"o1\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void customerListOpensWithItsFilters() throws Exception {
        CrmContactActivity crm = Robolectric.buildActivity(CrmContactActivity.class,
                server.fromTab(MenuType.CONTACTS, R.id.my_client_layout, CrmContactActivity.class)).setup().get();

        assertEquals(Arrays.asList(crm.getString(R.string.all), crm.getString(R.string.i_charge),
                crm.getString(R.string.i_join), crm.getString(R.string.i_focus)),
                texts(crm.findViewById(R.id.tag_layout), new ArrayList<>()));
    }
}
