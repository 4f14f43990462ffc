/*
 * Holds a person's name, id and photo URL. It is built either empty for use with the setters or
 * directly from a JSON object.
 */
package com.galvonex.contact2;

import org.json.JSONObject;

public class PersonInfo2 {
    private String name;
    private String personId;
    private String photoUrl;

    /**
     * All fields stay null until the setters run.
     */
    public PersonInfo2() {

    }

    /**
     * json must be non-null because it is dereferenced directly; missing keys become empty strings
     * through optString.
     */
    public PersonInfo2(JSONObject json) {
        name = json.optString("name");
        personId = json.optString("personId");
        photoUrl = json.optString("photoUrl");
    }

    public String getName() {
        return name;
    }

    public String getPersonId() {
        return personId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
