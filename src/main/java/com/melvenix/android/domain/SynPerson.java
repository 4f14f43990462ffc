package com.melvenix.android.domain;

import android.content.ContentValues;

/**
 * One line of the person file the contact sync downloads: a person of the company (or, without
 * id, a header line that carries only {@code updateTime} and {@code count}).
 * {@link #toCotentValues} gives the row of the PersonCacheItem table.
 */
public class SynPerson {

    public String id;
    public String wbUserId;
    public String name;
    public String fullPinyin;
    public String sortLetter;
    public String sortLetterSort;
    public String department;
    public String jobTitle;
    public String photoUrl;
    public String defaultPhone;
    public int status;
    public int extStatus;
    public int isAdmin;
    public int gender;
    public String activeTime;
    public String eid;
    public String oid;
    /** JSON text of the person's company card, or null. */
    public String company;
    /** JSON text of the remark on the person, or null. */
    public String remark;
    public String updateTime;
    public int count;

    /**
     * The person as a PersonCacheItem row. With {@code markSynced} the row carries sychFlag 1,
     * which marks it as written by this sync (so rows of people who left can be told apart).
     */
    public ContentValues toCotentValues(boolean markSynced) {
        ContentValues values = new ContentValues();
        values.put("personId", id);
        values.put("wbUserId", nullToEmpty(wbUserId));
        values.put("name", nullToEmpty(name).trim());
        values.put("pinyin", nullToEmpty(fullPinyin).trim());
        values.put("sortLetter", sortLetter);
        values.put("sortLetterSort", sortLetterSort);
        values.put("department", nullToEmpty(department));
        values.put("jobTitle", nullToEmpty(jobTitle));
        values.put("photoUrl", nullToEmpty(photoUrl));
        values.put("defaultPhone", nullToEmpty(defaultPhone));
        values.put("status", status);
        values.put("extstatus", extStatus);
        values.put("gender", gender);
        values.put("activeTime", activeTime);
        values.put("eid", eid);
        values.put("oid", oid);
        values.put("company", company);
        values.put("remark", remark);
        if (markSynced) {
            values.put("sychFlag", 1);
        }
        return values;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
