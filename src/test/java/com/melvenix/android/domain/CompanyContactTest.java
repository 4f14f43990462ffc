/*
 * Checks how CompanyContact and CompanyContactUser parse the networks JSON. The input is first one
 * full object with managers and users, then an array mixing objects with a bare number. The static
 * helpers that join names and map a from-type to a statistics source are checked as well.
 */
package com.melvenix.android.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanyContactTest {

    @Test
    public void aCompanyIsReadFromTheNetworksJsonWithItsPeople() throws Exception {
        JSONObject json = new JSONObject("{\"networkId\":\"n1\",\"eid\":\"100\",\"networkName\":\"测试团队\","
                + "\"usercount\":\"12\",\"joinable\":true,\"unstatus\":\"JOINED\",\"networkStatus\":2,"
                + "\"managers\":[{\"userId\":\"u1\",\"name\":\"张三\"},{\"userId\":\"u2\",\"name\":\"\"},{\"userId\":\"u3\",\"name\":\"李四\"}],"
                + "\"users\":[{\"userId\":\"u4\",\"name\":\"王五\",\"hitcount\":3}]}");
        CompanyContact company = new CompanyContact(json);
        assertEquals("n1", company.networkId);
        assertEquals("100", company.getEid());
        assertEquals("12", company.usercount);
        assertTrue(company.joinable);
        // A networkStatus of 2 in this fixture is what these assertions treat as a frozen company;
        // the first list entry, which has no status, is not frozen.
        assertTrue(company.isFrozenCompany());
        assertEquals(3, company.managers.size());
        assertEquals(3, company.users.get(0).hitcount);
        // Of the three managers, the one with an empty name is left out, so only two names are
        // joined with SPLIT_STRING; a null list joins to an empty string.
        assertEquals("张三、李四", CompanyContact.getManagersOrUsersStrs(company.managers, CompanyContact.SPLIT_STRING));
        assertEquals("", CompanyContact.getManagersOrUsersStrs(null, "|"));
        assertTrue(company.allowMemberCount);
    }

    @Test
    public void aListSkipsWhatIsNoObjectAndSourcesFollowTheOpeningPage() throws Exception {
        List<CompanyContact> list = CompanyContact.getCompanyContacts(new JSONArray("[{\"networkId\":\"a\"},1,{\"networkId\":\"b\"}]"));
        assertEquals(2, list.size());
        assertEquals("b", list.get(1).networkId);
        assertFalse(list.get(0).isFrozenCompany());
        assertEquals("搜索", CompanyContact.getStatisticsSourceByFromType(2));
        assertEquals("其他", CompanyContact.getStatisticsSourceByFromType(-1));
        assertTrue(CompanyContactUser.getUsers(null).isEmpty());
    }
}
