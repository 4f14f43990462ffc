/*
 * Event contract for choosing persons of an organization: loading and saving its secret info with
 * hide and visi types and persons, looking up its group id, and converting member lists into
 * names, ids or PersonInfo2 items, with results going to a GroupCallback.
 */
package com.melvenix.android.ui.viewmodel;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.ui.callback.GroupCallback;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact2.PersonInfo2;

import java.util.ArrayList;
import java.util.List;

public interface PersonSelectViewModel extends BaseEvent {
    void setView(GroupCallback view);
    void loadSecretInfo(String eid, String oid);
    void saveSecretInfo(String eid, String orgId, String orgName, String adminId, String hidetype, String hidePerson, String visitype, String visiPerson);
    void loadGroupId(String orgId);

    String getPersonNames(List<PersonInfo2> members);
    String joinPersonIds(List<PersonInfo2> members);
    ArrayList<String> getPersonIds(List<PersonInfo2> personList);
    List<PersonInfo2> toPersonInfos(List<PersonDetail> personList);
}
