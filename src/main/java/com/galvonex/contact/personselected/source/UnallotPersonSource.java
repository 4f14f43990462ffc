/*
 * Delegates to the shared PersonRequestRepository to fetch unassigned people. The key is ignored,
 * and the result is never null, though it can be empty.
 */
package com.galvonex.contact.personselected.source;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSource;
import com.galvonex.contact.personselected.presenter.PersonRequestRepository;

import java.util.List;

/**
 * 未分配人员
 */
public class UnallotPersonSource implements PersonSource {

    @Override
    public List<PersonDetail> loadPersons(String key) {
        return PersonRequestRepository.getInstance().loadUnallotPersons();
    }
}
