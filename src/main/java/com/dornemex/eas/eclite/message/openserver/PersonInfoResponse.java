package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PersonDetail;

/**
 * The people found; getPersonDetail gives the first as a PersonDetail, or null.
 */
public class PersonInfoResponse extends PersonListResponse {

    public PersonDetail getPersonDetail() {
        return personInfos.isEmpty() ? null : personInfos.get(0).parserToPerson(null);
    }
}
