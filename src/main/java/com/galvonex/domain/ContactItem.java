package com.galvonex.domain;

import java.io.Serializable;

/**
 * A CRM customer (company) in the customer list. status: 2 the user may apply to follow it,
 * 3 an application is waiting, other values followed already.
 */
public class ContactItem implements Serializable {
    public String id;
    public String companyName;
    public String responsiblePersonName;
    public int status;
    /** The light app that opens the customer, with its url parameter. */
    public String appId;
    public String urlParam;
}
