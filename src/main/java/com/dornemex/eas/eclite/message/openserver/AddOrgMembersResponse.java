package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * A reply read only for success, errorCode and error, which the base class handles; subclasses
 * read the body they need.
 */
public class AddOrgMembersResponse extends NetResponse {

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
    }
}
