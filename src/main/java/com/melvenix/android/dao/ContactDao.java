package com.melvenix.android.dao;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * Reads people of the address book from the person cache ({@link PersonCacheHelper}).
 */
public final class ContactDao {
    private static final ContactDao INSTANCE = new ContactDao();

    private ContactDao() {
    }

    public static ContactDao getInstance() {
        return INSTANCE;
    }

    /** The cached people with the given ids (ids not in the cache are left out). */
    public List<PersonDetail> getPersonDetailsByIds(List<String> personIds) {
        return PersonCacheHelper.getInstance().getPersonDetails(personIds);
    }
}
