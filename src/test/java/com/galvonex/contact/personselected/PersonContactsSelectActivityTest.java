package com.galvonex.contact.personselected;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ObjectHolder2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 38 (the shared person selector, as a web app's selectPersons and group creation open it): the
 * people offered are listed from the local store; a tapped person is handed back on confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonContactsSelectActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void tappedPersonIsHandedBackOnConfirm() throws Exception {
        PersonDetail person = new PersonDetail();
        person.id = "p7";
        person.oid = "o7";
        person.name = "赵六";
        person.status = 3;
        PersonCacheHelper.getInstance().saveDetail(person, false);
        final PersonContactsSelectActivity activity = Robolectric.buildActivity(PersonContactsSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonContactsSelectActivity.class)
                        .putExtra("js_selectpersons_range", "[\"o7\"]")).setup().get();
        final ListView list = activity.findViewById(R.id.person_list_view);

        assertTrue(await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        activity.findViewById(R.id.confirm_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<PersonDetail> chosen = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        assertEquals(1, chosen.size());
        assertEquals("p7", chosen.get(0).id);
    }

    private static PersonDetail person(String id, String name) {
        PersonDetail person = new PersonDetail();
        person.id = id;
        person.name = name;
        person.status = 3;
        PersonCacheHelper.getInstance().saveDetail(person, false);
        return person;
    }

    /**
     * Opened as group creation's member tile opens it (CreateGroupSettingActivity.openContactSelect;
     * that screen itself stops on its layout's group class row, which has no list item mode).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void groupCreationGetsThePickedPersonBack() throws Exception {
        person("p5", "钱五");
        ContentValues synced = new ContentValues();
        synced.put("personId", "p7");
        synced.put("name", "赵六");
        synced.put("pinyin", "zhaoliu");
        synced.put("status", 3);
        PersonCacheHelper.getInstance().bulkWrite(Collections.singletonList(synced), false, false, false);
        PersonContactUIInfo uiInfo = new PersonContactUIInfo();
        uiInfo.setShowOrganizationView(true);
        uiInfo.setShowGroupView(true);
        uiInfo.setShowMe(false);
        uiInfo.setBottomBtnText("确定");
        uiInfo.setShowExtraFriendView(true);
        uiInfo.setWhitePersonIds(new ArrayList<>(Collections.singletonList("p5")));
        final PersonContactsSelectActivity selector = Robolectric.buildActivity(PersonContactsSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonContactsSelectActivity.class)
                        .putExtra("intent_extra_extfriend", true).putExtra("is_show_ext_recent_list", true)
                        .putExtra("intent_personcontact_select_personcontactuiinfo", uiInfo)).setup().get();
        final ListView list = selector.findViewById(R.id.person_list_view);
        final int[] row = {-1};
        assertTrue(await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof PersonDetail && "p7".equals(((PersonDetail) item).id)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }));
        list.performItemClick(null, row[0], 0);
        selector.findViewById(R.id.confirm_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        List<PersonDetail> chosen = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        assertTrue(chosen.toString(), chosen.stream().anyMatch(p -> "p7".equals(p.id)));
        assertTrue(chosen.toString(), chosen.stream().anyMatch(p -> "p5".equals(p.id)));
    }
}
