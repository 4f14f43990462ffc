package com.galvonex.contact.personselected;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ObjectHolder2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job 38 (the shared person selector, as a web app's selectPersons opens it): the people of the
 * given range are listed from the local store; a tapped person is handed back on confirm.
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
}
