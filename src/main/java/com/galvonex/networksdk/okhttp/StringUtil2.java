/*
 * Small string checks that treat whitespace-only text, and for isEmptyOrNull the literal text
 * "null", as empty.
 */
package com.galvonex.networksdk.okhttp;

public final class StringUtil2 {
    // 判断空字符串
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEmptyOrNull(String value) {
        if (isEmpty(value)) {
            return true;
        }
        if ("null".equals(value)) {
            return true;
        }
        return false;
    }
}
