/*
 * Holds one person of a role as read from a JSON object; a null object leaves both the person id
 * and the name null, and a key missing from the object gives an empty string, as optString does.
 */
package com.galvonex.contact.domain;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A person who holds a role.
 */
public class RolePersonInfo implements Serializable {
    private String personId;
    private String name;

    public RolePersonInfo(JSONObject json) {
        if (json != null) {
            personId = json.optString("personId");
            name = json.optString("name");
        }
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }
}
