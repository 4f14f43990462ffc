package com.galvonex.domain;

import org.json.JSONObject;

/**
 * An external contact as listed by the server: its ext id, name, phone and account status.
 */
public class ExtPerson {
    private String extId;
    private String name;
    private String phone;
    private int status;

    /**
     * A null object gives an empty person.
     */
    public ExtPerson(JSONObject json) {
        if (json != null) {
            extId = json.optString("extId");
            name = json.optString("name");
            phone = json.optString("phone");
            status = json.optInt("status");
        }
    }

    public String getExtId() {
        return extId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }
}
