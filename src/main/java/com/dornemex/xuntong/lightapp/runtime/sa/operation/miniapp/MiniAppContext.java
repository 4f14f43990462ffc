/*
 * Gives mini-app operations the current app's id and a refresh hook.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp;

public interface MiniAppContext {
    String getAppId();

    void refresh();
}
