/*
 * Feeds OrgPeronsResponse.decode hand-built UTF-8 JSON replies and reads the decoded fields. The
 * first reply holds one child department, two people with orgUserType 0 and 1, one unplaced
 * person, and a parentOrgList whose second entry is a bare string. The second reply has only an
 * id, a name and a parentId. setUp gives ResourceUtils the Robolectric application before each
 * test.
 */
package com.dornemex.eas.eclite.message.openserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvenix.android.util.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Opening a department in the org structure: the reply gives its sub-departments, its people
 * (leaders listed before members) and the people not yet placed in any department.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgPeronsResponseTest {

    @Before
    public void setUp() {
        ResourceUtils.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Decodes the reply from its UTF-8 bytes, the form the network path delivers.
     */
    private static OrgPeronsResponse decode(String json) throws Exception {
        OrgPeronsResponse resp = new OrgPeronsResponse();
        resp.decode(json.getBytes(StandardCharsets.UTF_8));
        return resp;
    }

    @Test
    public void departmentListsLeadersBeforeMembers() throws Exception {
        // parentId, personCount and job arrive as strings, including the literal text null.
        OrgPeronsResponse resp = decode("{\"success\":true,\"data\":{\"id\":\"d1\",\"name\":\"研发部\",\"parentId\":\"null\","
                + "\"personCount\":\"3\",\"personCursor\":\"c9\","
                + "\"children\":[{\"id\":\"d2\",\"name\":\"测试组\",\"personCount\":\"5\",\"parentId\":\"d1\"}],"
                + "\"person\":[{\"personId\":\"p1\",\"name\":\"成员甲\",\"orgUserType\":0,\"job\":\"null\"},"
                + "{\"personId\":\"p2\",\"name\":\"负责人\",\"orgUserType\":1,\"job\":\"经理\"}],"
                + "\"unallotPersons\":[{\"personId\":\"p3\",\"name\":\"新人\"}],"
                + "\"parentOrgList\":[{\"id\":\"root\",\"name\":\"公司\"},\"x\"]}}");

        assertTrue(resp.isOk());
        // A parentId holding the text null decodes to a Java null, while a real id such as d1 in
        // the second test is kept.
        assertNull(resp.getParentId());
        assertEquals("c9", resp.cursor);
        assertEquals(1, resp.children.size());
        // The child department keeps the parentId the reply gives it.
        assertEquals("d1", resp.children.get(0).parentId);
        // p2, with orgUserType 1, lands in adminPersons and p1, with 0, lands in memberPersons;
        // allPersons starts with p2 even though the reply lists p1 first.
        assertEquals("p2", resp.adminPersons.get(0).personId);
        assertEquals("p1", resp.memberPersons.get(0).personId);
        // A job holding the text null also becomes a Java null.
        assertNull(resp.memberPersons.get(0).job);
        assertEquals("p2", resp.allPersons.get(0).personId);
        assertEquals(2, resp.allPersons.size());
        assertEquals("p3", resp.unallotPersons.get(0).personId);
        // Only the object entry of parentOrgList is kept; the bare string x is dropped, so the
        // size is 1.
        assertEquals(1, resp.parentOrgList.size());
        assertFalse(resp.isOrgEmpty());
        // isOnlyMember reads false for both replies: this one with people and a child department,
        // the next one with neither.
        assertFalse(resp.isOnlyMember());
    }

    @Test
    public void departmentWithoutChildrenOrPeopleIsEmpty() throws Exception {
        OrgPeronsResponse resp = decode("{\"success\":true,\"data\":{\"id\":\"d3\",\"name\":\"空部门\",\"parentId\":\"d1\"}}");

        assertEquals("d1", resp.getParentId());
        // With no children, person or unallotPersons keys, isOrgEmpty is true.
        assertTrue(resp.isOrgEmpty());
        assertFalse(resp.isOnlyMember());
    }
}
