package com.galvonex.contact.domain;

import android.content.ContentValues;

/**
 * One line of the extra persons file (phone contacts who use the app). A line without
 * defaultPhone is a header that carries only updateTime or count.
 */
public class ContactExtPersons {
    public String personId;
    public String wbUserId;
    public String name;
    public String pinyin;
    public String defaultPhone;
    public String department;
    public String jobTitle;
    public String photoUrl;
    public String updateTime;
    public String oid;
    public String eid;
    public String contactName;
    public int status;
    public int extstatus;
    public int gender;
    public int count;

    /**
     * The row for the contact person table; updateTime is written only when withUpdateTime is
     * set, so a plain load keeps the time of the file's header line.
     */
    public ContentValues toCotentValues(boolean withUpdateTime) {
        ContentValues values = new ContentValues();
        values.put("personId", personId);
        values.put("wbUserId", wbUserId);
        values.put("name", name);
        values.put("pinyin", pinyin);
        values.put("defaultPhone", defaultPhone);
        values.put("department", department);
        values.put("jobTitle", jobTitle);
        values.put("photoUrl", photoUrl);
        values.put("status", status);
        values.put("extstatus", extstatus);
        values.put("gender", gender);
        values.put("oid", oid);
        values.put("eid", eid);
        values.put("contactName", contactName);
        if (withUpdateTime) {
            values.put("updateTime", updateTime);
        }
        return values;
    }
}
