/*
 * Returns the external friends listed by PersonCacheHelper. When that call gives null or an empty
 * list, a new empty list is returned instead, so callers never get null. The key argument is
 * ignored.
 */
package com.galvonex.contact.personselected.source;

import com.melvenix.android.dao.PersonCacheHelper;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部
 */
public class AllPersonSource implements PersonSource {
    @Override
    public List<PersonDetail> loadPersons(String key) {
        List<PersonDetail> allPersons = null;
        List<PersonDetail> personDetailsFormDB = PersonCacheHelper.getInstance().listExtFriends();
        allPersons = new ArrayList<PersonDetail>();

        if (personDetailsFormDB != null && personDetailsFormDB.size() > 0) {
            allPersons = personDetailsFormDB;
        }
        return allPersons;
    }
}
