/*
 * Every method body is empty, so each call returns without any effect. parseRedPacket always
 * returns null, so callers need to handle a null RedPacketInfo.
 */
package com.galvonex.redpacket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RedPacketHelper {
    public void showRedPacketDetail(Activity activity, String redId) {
    }

    public void handleRedPacketResult(Activity activity, String redId, int requestCode, int resultCode) {
    }

    public void sendRedPacket(Activity activity, String receiver, String redId, String title, String content, int receiveType) {
    }

    public RedPacketInfo parseRedPacket(String redInfo, Intent data) {
        // Returns null for any input, including a null Intent.
        return null;
    }

    public void shareRedPacket(Activity activity, String url, String redId, String title, String content, int type) {
    }

    public void refreshRedPacket(Activity activity) {
    }

    public void openRedPacketPage(Context activity, String notifyPacketUrl, String itemId, boolean isGroup) {
    }

    public void showRedPacketRules(Activity activity, String url, int top) {
    }
}
