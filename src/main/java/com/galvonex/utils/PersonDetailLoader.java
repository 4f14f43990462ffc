package com.galvonex.utils;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.dao.PersonCacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes persons read from a source that may carry only ids: a person without a name is
 * replaced by the cached detail of the same id, when the cache holds one.
 */
public final class PersonDetailLoader {

    private PersonDetailLoader() {
    }

    /** Returns null for null input; the order of the list is kept. */
    public static List<PersonDetail> loadDetails(List<PersonDetail> persons) {
        if (persons == null) {
            return null;
        }
        List<PersonDetail> result = new ArrayList<>(persons.size());
        for (PersonDetail person : persons) {
            if (person == null) {
                continue;
            }
            if (TextUtils.isEmpty(person.name) && !TextUtils.isEmpty(person.id)) {
                PersonDetail cached = PersonCacheHelper.getInstance().getPersonDetail(person.id);
                if (cached != null) {
                    person = cached;
                }
            }
            result.add(person);
        }
        return result;
    }
}
