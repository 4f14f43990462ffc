/*
 * Exposes the people parsed by PersonListResponse under the name persons as well.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PersonInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * External contacts found by their ext ids.
 */
public class GetExtPersonsByExtIdsResponse extends PersonListResponse {

    public List<PersonInfo> persons = personInfos;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        super.decodeBody(json);
        // Set again after super.decodeBody so that persons names the same list as personInfos.
        persons = personInfos;
    }
}
