/*
 * Fetches admins with a FindAppAdminRequest through NetworkManager, ignoring key. It returns null
 * when there is no response or the response is not successful; otherwise it returns the result's
 * admins list as received.
 */
package com.galvonex.contact.personselected.source;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSource;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.FindAppAdminRequest;

import java.util.List;

/**
 * 应用管理员
 */
public class AppAdminPersonSource implements PersonSource {
    @Override
    public List<PersonDetail> loadPersons(String key) {
        List<PersonDetail> persons = null;
        FindAppAdminRequest request = new FindAppAdminRequest(null);
        Response<FindAppAdminRequest.AdminListResult> response = NetworkManager.getInstance().performRequest(request);
        if (response != null && response.isSuccess()) {
            persons = response.getResult().admins;
        }
        return persons;
    }
}
