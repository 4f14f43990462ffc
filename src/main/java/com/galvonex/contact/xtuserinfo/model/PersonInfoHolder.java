/*
 * Groups a PersonInfo and a PersonDetail for one person in one object; both start null and are
 * stored by reference.
 */
package com.galvonex.contact.xtuserinfo.model;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;

public class PersonInfoHolder {
    private PersonInfo personInfo;
    private PersonDetail personDetail;


    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }
}
