package com.melvenix.android.ui.viewmodel;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.ui.iview.PersonSelectView;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact2.PersonInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection contract for person pickers. The join and conversion helpers turn member lists into
 * names, ids or PersonInfo2 lists.
 */
public interface PersonSelectViewModel extends BaseEvent {
    void setView(PersonSelectView view);
    void saveSelection(String title, String selected);
    /**
     * Sends the selection along with its group and request context.
     */
    void sendSelection(String selected, String currentUser, String oowner, String groupName, String periodId, String serviceId, String createrName, String requestMsgId);
    void filterMembers(String key);

    String joinNames(List<PersonInfo2> members);
    String joinIds(List<PersonInfo2> members);
    ArrayList<String> toIdList(List<PersonInfo2> personList);
    List<PersonInfo2> toPersonInfos(List<PersonDetail> personList);
}
