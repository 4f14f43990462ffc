/*
 * Converts recent groups from XTMessageDataHelper.getRecentGroups into PersonDetail entries, one
 * per group and in the same order. Each entry takes the group's id, name and header image. The key
 * argument is ignored, and null groups give an empty list.
 */
package com.galvonex.contact.personselected.source;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用群
 */
public class RecentGroupSource implements PersonSource {
    private XTMessageDataHelper messageHelper;

    private List<PersonDetail> groupsToPersons(List<Group> groups) {
        List<PersonDetail> lst = new ArrayList<PersonDetail>();
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                Group group = groups.get(i);
                PersonDetail person = new PersonDetail();
                // The entry's id is a group id, not a person id.
                person.id = group.groupId;
                // isFake, isNotShowJob, the recent-chat sort letter and status 3 are set the same
                // way on every entry.
                person.isFake = true;
                person.isNotShowJob = true;
                person.photoUrl = group.headerUrl;
                person.name = group.groupName;
                person.sortLetter = ResourceUtils.getString(R.string.contact_recent_chat);
                person.status = 3;
                lst.add(person);
            }
        }
        return lst;
    }

    @Override
    public List<PersonDetail> loadPersons(String key) {
        messageHelper = new XTMessageDataHelper(MelvenixApplication.getContext());
        List<Group> groups = XTMessageDataHelper.getRecentGroups(100);
        List<PersonDetail> persons = groupsToPersons(groups);
        return persons;
    }
}
