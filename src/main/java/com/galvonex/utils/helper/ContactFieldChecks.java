/*
 * Reads per-field on/off flags from a map keyed by fixed field names, with one static method per
 * key. Each method returns false when its key is absent and otherwise returns the stored value, so
 * callers cannot tell an absent key from an explicit false.
 */
package com.galvonex.utils.helper;

import java.util.Map;

public class ContactFieldChecks {

    /**
     * The map must not be null, and a present key must not map to null, because the Boolean is
     * unboxed to a primitive and would throw NullPointerException. Example: {name=true} gives
     * true; an empty map gives false.
     */
    public static boolean isNameEnabled(Map<String, Boolean> limit) {
        if (!limit.containsKey("name")) {
            return false;
        } else {
            return limit.get("name");
        }
    }

    public static boolean isDepartmentEnabled(Map<String, Boolean> limit) {
        if (!limit.containsKey("department")) {
            return false;
        } else {
            return limit.get("department");
        }
    }

    public static boolean isHireDateEnabled(Map<String, Boolean> limit) {
        if (!limit.containsKey("hireDate")) {
            return false;
        } else {
            return limit.get("hireDate");
        }
    }

    public static boolean isPositiveDateEnabled(Map<String, Boolean> limit) {
        if (!limit.containsKey("positiveDate")) {
            return false;
        } else {
            return limit.get("positiveDate");
        }
    }

    public static boolean isJobTitleEnabled(Map<String, Boolean> limit) {
        if (!limit.containsKey("jobTitle")) {
            return false;
        } else {
            return limit.get("jobTitle");
        }
    }

    public static boolean isGenderEnabled(Map<String, Boolean> limit) {
        if (!limit.containsKey("gender")) {
            return false;
        } else {
            return limit.get("gender");
        }
    }

    public static boolean isIdentityIdEnabled(Map<String, Boolean> limit) {
        if (!limit.containsKey("identityId")) {
            return false;
        } else {
            return limit.get("identityId");
        }
    }

    public static boolean isBirthdayEnabled(Map<String, Boolean> limit) {
        if (!limit.containsKey("birthday")) {
            return false;
        } else {
            return limit.get("birthday");
        }
    }
}
