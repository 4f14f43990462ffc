/*
 * Plain data holder with public fields for an id, a key, a person detail, two flags and event
 * data. It has no methods.
 */
package com.dornemex.eas.eclite.model;

import com.galvonex.request.IProguardKeeper;

public class CsPubAppInfo implements IProguardKeeper {
    public int fUseService;
    public String fSerPubID;
    public String fSerPubKey;
    public PersonDetail fSerPubPersonDetail;
    public boolean fConfig;
    public String eventData;
}
