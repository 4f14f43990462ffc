package com.galvonex.app.context;

/**
 * 全局常量类
 */
public final class AppConstants {

    /**
     * 消息入库补充后缀
     */
    public static String extSuffix = "_ext";

}
