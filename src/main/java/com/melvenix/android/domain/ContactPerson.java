package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A person of the phone's address book as it is uploaded (Gson writes it as
 * {"name":..,"phones":[..]}) to find colleagues and recommend contacts.
 */
public class ContactPerson implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String[] phones;

    public ContactPerson() {
    }

    public ContactPerson(String name, String... phones) {
        this.name = name;
        this.phones = phones;
    }
}
