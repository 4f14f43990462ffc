/*
 * Names the events that Java triggers in the page. Each constant carries the text that
 * CallbackDispatcher.triggerEvent places as the event name in CloudHubJSBridge.trigger. toString
 * returns that text instead of the constant name. convert maps text back to a constant by a linear
 * scan over values() and falls back to NULL.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

/**
 *  JSBridge-Event
 */
public enum JsEvent {
    /** 无事件 */
    NULL(""),

    /** 页面展现 */
    APPEAR("appear"),

    /** 页面消失 */
    DISAPPEAR("disappear"),

    /** 页面加载完成回调  */
    ANIMATION_READY("animationReady"),

    /** 页面加载前回调  */
    ANIMATION_START("animationStart"),

    /** 网络可用  */
    NETWORK_AVAILABLE("networkAvailable"),

    /** 网络不可用  */
    NETWORK_DIS_AVAILABLE("networkDisAvailable"),

    /** 卡片刷新，收到新消息  */
    CARD_UPDATE("cardUpdate"),

    /** 卡片中的scroll移到底部  */
    SCROLL_TO_NOTIFY("scrollToNotify"),

    /** 返回到上一层级  */
    BACK_PRESS("backPress"),

    /** TopGuideTapped */
    TOP_GUIDE_TAPPED("topGuideTapped"),

    /** AppBack */
    APP_BACK("appBack"),

    /**
     * BLE蓝牙开关情况
     */
    BLUETOOTH_STATE_CHANGE("onBluetoothAdapterStateChange"),

    /**
     * 发现蓝牙设备
     */
    BLUETOOTH_DEVICE_FOUND("onBluetoothDeviceFound"),

    /**
     * 蓝牙已连接断开情况回调
     */
    BLE_CONNECTION_STATE_CHANGE("onBLEConnectionStateChange"),

    /**
     * 蓝牙数据监听
     */
    BLE_CHARACTERISTIC_VALUE_CHANGE("onBLECharacteristicValueChange"),

    /**
     * 经典蓝牙已连接断开情况回调
     */
    BLUETOOTH_CONNECTION_STATE_CHANGE("onBluetoothConnectionStateChange"),

    /**
     * WebViewScrollChange
     */
    WEB_VIEW_SCROLL_CHANGE("webViewScrollChange"),

    /**
     * 键盘监听
     */
    KEYBOARD_CHANGE("keyboardChange"),

    /**
     * 工作台上常用应用改变
     */
    WORK_BENCH_COMMON_APP_CHANGE("workbenchCommonAppChange"),

    /**
     * 工作台上Portal改变
     */
    WORK_BENCH_PORTAL_CHANGE("portalChange"),

    /**
     * 标题双击事件
     */
    TITLE_DOUBLE_CLICK("titleDoubleClick"),


    /**
     * The semicolon ends the constant list; Java allows the trailing comma before it.
     */
    ;

    /**
     * Event text set once by the constructor; convert compares against it exactly.
     */
    private String mText;

    JsEvent(String text) {
        this.mText = text;
    }

    /**
     *
     * @param string event name
     * @return Return the matched JsEvent, Return NULL as default if not found.
     */
    public static JsEvent convert(String string) {
        // For example, convert("appear") returns APPEAR, while convert("Appear") or convert(null)
        // returns NULL, because equals is case-sensitive and every constant's text is non-null.
        JsEvent result = NULL;
        for (JsEvent event : values()) {
            // The texts are all distinct, so at most one constant matches and break simply ends
            // the scan early.
            if (event.mText.equals(string)) {
                result = event;
                break;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Returns the event text, so APPEAR.toString() is "appear" while name() is still "APPEAR".
        // Changing this would change the event names sent to the page.
        return mText;
    }
}
