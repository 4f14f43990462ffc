/*
 * Describes the Wi-Fi status as one of three InfoType values built through static factories. Only
 * withName sets ssid, so it stays null for NO and NO_NAME.
 */
package com.galvonex.cast.home;

/**
 * wifi信息
 */
public class WifiInfo {


    /**
     * 信息类型
     */
    private InfoType infoType;
    /**
     * ssid
     */
    private String ssid;


    /**
     * The class has only the implicit constructor, so new WifiInfo() gives a null type, while each
     * factory sets the type itself.
     */
    public static WifiInfo noWifi() {
        WifiInfo info = new WifiInfo();
        info.infoType = InfoType.NO;
        return info;
    }

    public static WifiInfo nameHidden() {
        WifiInfo info = new WifiInfo();
        info.infoType = InfoType.NO_NAME;
        return info;
    }

    public static WifiInfo withName(String ssid) {
        WifiInfo info = new WifiInfo();
        info.infoType = InfoType.YES;
        info.ssid = ssid;
        return info;
    }

    public InfoType getInfoType() {
        return infoType;
    }


    public String getSsid() {
        return ssid;
    }


    public enum InfoType {
        /**
         * 未获取到wifi信息
         */
        NO,
        /**
         * 有wifi信息,但获取不到ssid
         */
        NO_NAME,
        /**
         * 可以获取完整wifi信息
         */
        YES,

    }

}
