package com.melvenix.android.event;

import com.dornemex.eas.eclite.model.PersonDetail;

/**
 * Posted when an action was chosen on a person in a list (delete, show, add); type tells which.
 */
public class DeletePersonEvent {
    public PersonDetail personDetail;
    public String personId;
    private int type;

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
