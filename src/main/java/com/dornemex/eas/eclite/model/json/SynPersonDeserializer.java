/*
 * Builds a SynPerson from one JSON person object by copying each optional key that is present and
 * not JSON null. The method also derives an index letter from fullPinyin, or from name when
 * fullPinyin is empty, with "#" as the default bucket. company and remark are kept as JSON text
 * and reset to null when absent. A static getValue helper returns a raw child element or null.
 */
package com.dornemex.eas.eclite.model.json;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melvenix.android.domain.SynPerson;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.StringUtils2;

import java.lang.reflect.Type;

public class SynPersonDeserializer implements JsonDeserializer<SynPerson> {
    /**
     * Returns the element under key, cast unchecked to T, or null when the key or object is null,
     * the object is JSON null, the key is missing, or its value is JSON null. A wrong T surfaces
     * as ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(JsonObject obj, String key) {
        if (key == null) return null;
        if (obj == null) return null;
        if (obj.isJsonNull()) return null;
        if (!obj.has(key)) return null;
        if (obj.get(key).isJsonNull()) return null;
        return (T) obj.get(key);
    }

    @Override
    public SynPerson deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {
        SynPerson synPerson = new SynPerson();
        JsonObject jsonObj = json.getAsJsonObject();
        if (JsonHelper.isValueNotNull(jsonObj, "id")) {
            synPerson.id = jsonObj.get("id").getAsString();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "wbUserId")) {
            synPerson.wbUserId = jsonObj.get("wbUserId").getAsString();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "name")) {
            synPerson.name = jsonObj.get("name").getAsString();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "department")) {
            synPerson.department = jsonObj.get("department").getAsString();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "photoUrl")) {
            synPerson.photoUrl = jsonObj.get("photoUrl").getAsString();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "status")) {
            synPerson.status = jsonObj.get("status").getAsInt();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "extStatus")) {
            synPerson.extStatus = jsonObj.get("extStatus").getAsInt();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "defaultPhone")) {
            synPerson.defaultPhone = jsonObj.get("defaultPhone").getAsString();
        }

        // These defaults stay whenever no letter A–Z can be derived. "Z#" sorts after "A" through
        // "Z" under string comparison, which places unlettered people last.
        synPerson.sortLetter = "#";
        synPerson.sortLetterSort = "Z#";

        // Derivation runs only when fullPinyin is present and non-null. If the key is missing,
        // neither pinyin nor name is consulted and the "#" defaults remain.
        if (JsonHelper.isValueNotNull(jsonObj, "fullPinyin")) {
            synPerson.fullPinyin = jsonObj.get("fullPinyin").getAsString();

            if (!TextUtils.isEmpty(synPerson.fullPinyin)) {
                // Only the first character is uppercased and tested, so "zhangsan" gives "Z" for
                // both fields, while "3li" fails the [A-Z] match and keeps "#" and "Z#".
                String sortLetter = synPerson.fullPinyin.substring(0, 1).toUpperCase();
                if (sortLetter.matches("[A-Z]")) {
                    synPerson.sortLetter = sortLetter;
                    synPerson.sortLetterSort = sortLetter;
                }
            } else {
                // An empty fullPinyin falls back to converting name, which was parsed above. The
                // converted text replaces fullPinyin and goes through the same first-letter test.
                if (!StringUtils2.isEmpty(synPerson.name)) {
                    synPerson.fullPinyin = PinyinUtils.toPinyin(synPerson.name);
                    String sortLetter = synPerson.fullPinyin.substring(0, 1).toUpperCase();
                    if (sortLetter.matches("[A-Z]")) {
                        synPerson.sortLetter = sortLetter;
                        synPerson.sortLetterSort = sortLetter;
                    }
                }
            }
        }


        if (JsonHelper.isValueNotNull(jsonObj, "isAdmin")) {
            synPerson.isAdmin = jsonObj.get("isAdmin").getAsInt();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "activeTime")) {
            synPerson.activeTime = jsonObj.get("activeTime").getAsString();
        }

        if (JsonHelper.isValueNotNull(jsonObj, "eid")) {
            synPerson.eid = jsonObj.get("eid").getAsString();
        }

        if (JsonHelper.isValueNotNull(jsonObj, "oid")) {
            synPerson.oid = jsonObj.get("oid").getAsString();
        }
        if (JsonHelper.isValueNotNull(jsonObj, "jobTitle")) {
            synPerson.jobTitle = jsonObj.get("jobTitle").getAsString();
        }

        if (JsonHelper.isValueNotNull(jsonObj, "gender")) {
            synPerson.gender = jsonObj.get("gender").getAsInt();
        }

        // company must be a JSON object, because getAsJsonObject throws IllegalStateException for
        // other element types. It is stored as object text, and a missing key or JSON null sets
        // the field to null.
        if (jsonObj.has("company") && !jsonObj.get("company").isJsonNull()) {
            synPerson.company = jsonObj.get("company").getAsJsonObject().toString();
        } else {
            synPerson.company = null;
        }

        // remark follows the same rule as company: object text when present, otherwise null.
        if (jsonObj.has("remark") && !jsonObj.get("remark").isJsonNull()) {
            synPerson.remark = jsonObj.get("remark").getAsJsonObject().toString();
        } else {
            synPerson.remark = null;
        }

        if (JsonHelper.isValueNotNull(jsonObj, "updateTime")) {
            synPerson.updateTime = jsonObj.get("updateTime").getAsString();
        }

        if (JsonHelper.isValueNotNull(jsonObj, "count")) {
            synPerson.count = jsonObj.get("count").getAsInt();
        }
        return synPerson;
    }
}
