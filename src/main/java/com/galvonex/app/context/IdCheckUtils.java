/*
 * Static checks on ids and chat type codes: prefix tests on id strings and a fixed whitelist of
 * integer chat types.
 */
package com.galvonex.app.context;

import android.text.TextUtils;

public class IdCheckUtils {
    /**
     * 判断是否XT-或xt-开头，id为空时返回false
     */
    public static boolean isXtId(String id) {
        return null != id && (id.startsWith("XT-") || id.startsWith("xt-"));
    }

    /**
     * Null or empty ids return false before the prefix test, and the match is case-sensitive,
     * unlike isXtId.
     */
    public static boolean isBotId(String id) {
        return !(TextUtils.isEmpty(id)) && id.startsWith("BOT-");
    }

    public static boolean isValidChatType(int type) {
        // Accepts 0 to 10, 13 to 17, 19 and 21 to 23; 11, 12, 18, 20, negatives and anything above
        // 23 are rejected.
        return type == 0
                || type == 1
                || type == 2
                || type == 3
                || type == 4
                || type == 5
                || type == 6
                || type == 7
                || type == 9
                || type == 10
                || type == 8
                || type == 15
                || type == 13
                || type == 14
                || type == 16
                || type == 17
                || type == 19
                || type == 21
                || type == 22
                || type == 23;
    }
}
