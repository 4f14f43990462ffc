/*
 * Parses a three-entry JSON array with CommonAdList.getAdList and picks ads by module name. The
 * reply holds a pop module and two contact modules spelled Contact and contact, so a lookup that
 * ignores case matches both. getCommonAdsByModule returns the first match's ads, and
 * getAllCommonAdsByModule gathers every match's ads in reply order. The second test covers the
 * null results for an empty array, a null list, an empty module name and a module the reply lacks.
 */
package com.dornemex.eas.eclite.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ads the server sends are grouped by module; each screen picks its module's ads.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonAdListTest {

    /**
     * Each ad is read inside its group, and the pop ad's module field later shows it takes the
     * group's module name.
     */
    private static final String REPLY = "["
            + "{\"id\":\"1\",\"module\":\"pop\",\"ads\":[{\"key\":\"p1\",\"title\":\"弹窗\",\"canClose\":true,\"closeType\":1}]},"
            + "{\"id\":\"2\",\"module\":\"Contact\",\"ads\":[{\"key\":\"c1\",\"pictureUrl\":\"http://localhost/c1.png\"}]},"
            + "{\"id\":\"3\",\"module\":\"contact\",\"ads\":[{\"key\":\"c2\"}]}"
            + "]";

    @Test
    public void adsAreParsedAndPickedByModuleIgnoringCase() throws Exception {
        List<CommonAdList> lists = CommonAdList.getAdList(new JSONArray(REPLY));
        // Every group is kept, including the two contact groups that differ only in case.
        assertEquals(3, lists.size());

        List<CommonAd> pop = CommonAdList.getCommonAdsByModule(lists, CommonAdList.MODULE_POP);
        assertEquals(1, pop.size());
        CommonAd ad = pop.get(0);
        assertEquals("p1", ad.key);
        assertEquals("pop", ad.module);
        // canClose and closeType are read from the ad's own JSON.
        assertTrue(ad.canClose);
        assertEquals(1, ad.closeType);

        // the first matching module only, against every matching module
        assertEquals("c1", CommonAdList.getCommonAdsByModule(lists, "contact").get(0).key);
        // CONTACT in capitals still matches both groups: c1 from the first group comes before c2
        // from the second, giving 2 ads.
        List<CommonAd> allContact = CommonAdList.getAllCommonAdsByModule(lists, "CONTACT");
        assertEquals(2, allContact.size());
        assertEquals("c2", allContact.get(1).key);
    }

    @Test
    public void nothingIsPickedWithoutModuleOrAds() throws Exception {
        // An empty array gives null, not an empty list.
        assertNull(CommonAdList.getAdList(new JSONArray("[]")));
        assertNull(CommonAdList.getCommonAdsByModule(null, "pop"));
        // An empty module name matches no group and returns null.
        assertNull(CommonAdList.getAllCommonAdsByModule(CommonAdList.getAdList(new JSONArray(REPLY)), ""));
        // No group has the message module, so there is nothing to pick and the result is null.
        assertNull(CommonAdList.getCommonAdsByModule(CommonAdList.getAdList(new JSONArray(REPLY)), "message"));
    }
}
