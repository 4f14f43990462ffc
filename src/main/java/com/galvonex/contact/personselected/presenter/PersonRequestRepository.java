/*
 * Lazily created singleton that fetches the unassigned people. It sends an OrgPersonsRequest with
 * the fixed org id "unallotPersons" and maps each returned OrgInfo to the PersonDetail held in the
 * local Cache.
 */
package com.galvonex.contact.personselected.presenter;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.message.openserver.OrgPersonsRequest;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetRequestSender;

import java.util.ArrayList;
import java.util.List;

public class PersonRequestRepository {

    /**
     * volatile so that the double-checked getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile PersonRequestRepository instance = null;

    public static PersonRequestRepository getInstance() {
        // The unlocked test skips locking once the instance exists; the second test inside the
        // lock keeps two racing threads from creating two instances.
        if (instance == null) {
            synchronized (PersonRequestRepository.class) {
                if (instance == null) {
                    instance = new PersonRequestRepository();
                }
            }
        }
        return instance;
    }

    public List<PersonDetail> loadUnallotPersons() {
        List<PersonDetail> persons = new ArrayList<PersonDetail>();
        OrgPersonsRequest request = new OrgPersonsRequest();
        request.orgId = "unallotPersons";
        OrgPeronsResponse response = new OrgPeronsResponse();
        NetRequestSender.sendRequest(request, response);
        // On a failed response or a null list, the empty list created above is returned, so
        // callers never get null.
        if (response.isOk()) {
            if (response.unallotPersons != null) {
                persons = new ArrayList<PersonDetail>();
                for (OrgInfo info : response.unallotPersons) {
                    PersonDetail detail = Cache.getPersonDetail(info.personId);
                    // People with no cached detail are dropped, so three server entries with one
                    // uncached person give a list of two.
                    if (detail != null) {
                        persons.add(detail);
                    }
                }
            }
        }
        return persons;
    }
}
