package com.melvenix.android.util;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * The index letters of the people a picker shows (see {@link IndexTagUtils}).
 */
public final class ContactNameFormatter {
    private ContactNameFormatter() {
    }

    public static String formatNames(List<PersonDetail> persons) {
        return IndexTagUtils.buildIndexTag(persons);
    }
}
