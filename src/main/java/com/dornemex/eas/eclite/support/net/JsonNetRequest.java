package com.dornemex.eas.eclite.support.net;

/**
 * A request whose parameters all go in the JSON body that the subclass builds in getJsonBody.
 */
@Deprecated
public abstract class JsonNetRequest extends NetRequest {

    public JsonNetRequest() {
        super();
        setMode(2);
    }

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.EMPTY;
    }
}
