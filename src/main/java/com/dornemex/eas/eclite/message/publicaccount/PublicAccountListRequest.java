/*
 * Requests the list of public accounts from the ecLite conversation service, with no parameters.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class PublicAccountListRequest extends NetRequest {

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.EMPTY;
    }

    @Override
    public void initRequest() {
        // No setMode call is made here, unlike the JSON-body requests, so the base class's mode is
        // left as it is.
        setTypeAndPath(1, "ecLite/convers/pubacct/publicAccountList.action");
    }
}
