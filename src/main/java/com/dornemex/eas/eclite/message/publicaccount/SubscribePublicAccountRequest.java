/*
 * Sends a subscription call for one public account with two parameters: the account id and an
 * integer data value set by the caller.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class SubscribePublicAccountRequest extends NetRequest {

    private String id;
    /**
     * Stays 0 unless setData is called, and is then sent as "data".
     */
    private int data;

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.of("id", this.id).ofInt("data", this.data).toArray();
    }

    @Override
    public void initRequest() {
        setTypeAndPath(1, "ecLite/convers/pubacct/subscribePublicAccount.action");
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }
}
