package com.galvonex.utils;

import com.melvenix.android.config.AppConfig;

import java.util.List;

/**
 * 聊天ID工具类
 */
public class ChatIdUtils {

    /**
     * 是否以外部群的后缀结束
     * @param chatId 群ID
     */
    public static boolean endsWithSuffix(String chatId){
        return chatId != null && chatId.endsWith(AppConfig.extSuffix);
    }

    /**
     * 是否不以外部群的后缀结束
     * @param chatId 群ID
     */
    public static boolean notEndsWithSuffix(String chatId){
        return chatId != null && !chatId.endsWith(AppConfig.extSuffix);
    }

    /*
     * The callers ask the same question under these names: is the id (a group, a person or an
     * account) on the external side, i.e. does it end with the external suffix. External ids keep
     * their data in the external (suffix) database.
     */
    public static boolean isExternalId(String id) {
        return endsWithSuffix(id);
    }

    public static boolean isExtGroupId(String id) {
        return endsWithSuffix(id);
    }

    public static boolean isExternal(String id) {
        return endsWithSuffix(id);
    }

    public static boolean isExtGroup(String id) {
        return endsWithSuffix(id);
    }

    public static boolean isExternalGroup(String id) {
        return endsWithSuffix(id);
    }

    public static boolean isExtUserId(String id) {
        return endsWithSuffix(id);
    }

    public static boolean isTempGroup(String id) {
        return endsWithSuffix(id);
    }

    public static boolean parseGroupId(String id) {
        return endsWithSuffix(id);
    }

    public static boolean isMainDatabaseId(String id) {
        return endsWithSuffix(id);
    }

    /**
     * A group of the user's own company.
     */
    public static boolean isInnerGroupId(String id) {
        return notEndsWithSuffix(id);
    }

    /**
     * 是否是外部承载群(showLevel第4位为1或群ID以外部群后缀结束)
     */
    public static boolean hasFlag(int showLevel, String chatId) {
        // >> binds tighter than &, so this tests bit 4 (value 16). For example, showLevel 16 or 17
        // is true and 15 is false.
        return (showLevel >> 4 & 1) == 1 ||  ChatIdUtils.endsWithSuffix(chatId);
    }

    /**
     * 是否需要@限制(情况一：有外部成员 , 情况二：群人数不少于十人)
     */
    public static boolean shouldLimit(int showLevel, String chatId, List<String> memberIds) {
        // A null member list counts as under the limit. Exactly 10 members already limits.
        return hasFlag(showLevel, chatId) || (memberIds != null && memberIds.size() >= 10);
    }
}
