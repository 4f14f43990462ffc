/*
 * Holds shared static settings: a debug flag and a theme tag.
 */
package com.galvonex.ui.view.cn.qqtheme.framework;

/**
 * 用于配置调试开关和主题名称
 */
public class PickerConfig {

    /**
     * 调试开关
     */
    public static boolean debug = false;

    public static String themeTag = "yzj_qqtheme";
}
