package com.melvenix.android.event;

import com.dornemex.eas.eclite.model.PersonDetail;

/**
 * Posted when the call (type 1) or message (type 2) icon of a person in a list was tapped, or a
 * person was picked (by id).
 */
public class PersonActionEvent {
    private String personId;
    private PersonDetail personDetail;
    private int position;
    private int type;

    public PersonActionEvent() {
    }

    public PersonActionEvent(String personId, PersonDetail personDetail) {
        this.personId = personId;
        this.personDetail = personDetail;
    }

    public String getPersonId() {
        return personId;
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
