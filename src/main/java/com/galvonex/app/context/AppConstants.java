package com.galvonex.app.context;

/**
 * 全局常量类
 */
public final class AppConstants {

    /**
     * 消息入库补充后缀
     */
    public static String extSuffix = "_ext";

    /**
     * The same suffix under the names its callers use: it marks the id of an external person.
     */
    public static final String EXT_ID_SUFFIX = "_ext";
    public static final String EXTERNAL_ID_SUFFIX = EXT_ID_SUFFIX;
    public static final String EXT_PERSON_SUFFIX = EXT_ID_SUFFIX;
    public static final String OUTER_ENDING = EXT_ID_SUFFIX;
    public static final String PERSON_ID_MARK = EXT_ID_SUFFIX;

}
