/*
 * Parses a group's visibility settings from JSON. Secrecy, message texts and the hide and
 * visibility types are kept as strings, along with a fee flag. The hidden and visible people are
 * parsed into PersonInfo2 lists.
 */
package com.galvonex.contact2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群可见性设置信息
 */

public class VisibilitySettings {
    public String isSecret;
    public String msgNew;
    public String msg;
    public String hidetype;
    public String visitype;
    public boolean isFeeStart;
    //该群中隐藏的人员信息
    public List<PersonInfo2> hidePerson;
    //该群中可见的人员信息
    public List<PersonInfo2> visiPerson;

    public VisibilitySettings(JSONObject json) {
        // Null input leaves every field null or false.
        if (json == null) {
            return;
        }

        hidetype = json.optString("hidetype");
        visitype = json.optString("visitype");
        isSecret = json.optString("isSecret");
        msg = json.optString("msg");
        msgNew = json.optString("msgNew");
        isFeeStart = json.optBoolean("isFeeStart");

        // hidePerson stays null rather than empty when the array is absent or has no elements, so
        // readers must null-check it.
        JSONArray p_jsonArray = json.optJSONArray("hidePerson");

        if (p_jsonArray != null && p_jsonArray.length() > 0) {
            hidePerson = new ArrayList<>();
            for (int i = 0; i < p_jsonArray.length(); i++) {
                // A non-object element gives null from optJSONObject, and the PersonInfo2
                // constructor then throws NullPointerException.
                PersonInfo2 personInfo = new PersonInfo2(p_jsonArray.optJSONObject(i));
                hidePerson.add(personInfo);
            }
        }

        // visiPerson follows the same null-when-absent-or-empty rule as hidePerson.
        JSONArray g_jsonArray = json.optJSONArray("visiPerson");

        if (g_jsonArray != null && g_jsonArray.length() > 0) {
            visiPerson = new ArrayList<>();
            for (int i = 0; i < g_jsonArray.length(); i++) {
                PersonInfo2 personInfo = new PersonInfo2(g_jsonArray.optJSONObject(i));
                visiPerson.add(personInfo);
            }
        }

    }
}
