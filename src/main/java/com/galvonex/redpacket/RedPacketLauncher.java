package com.galvonex.redpacket;

import android.app.Activity;

import com.galvonex.web.ui.WebLauncher;
import com.melvenix.android.util.RedPacketHelper;

/**
 * Starts sending a red packet from a chat: the red-packet page opens with the group's lucky
 * packet (for its member count) or the personal packet for one person. The page itself sends the
 * packet, so requestCode is not waited on.
 */
public class RedPacketLauncher {

    public void sendGroupRedPacket(Activity activity, String groupId, int personCount, int requestCode) {
        WebLauncher.openMenu(activity, RedPacketHelper.createGroupMenu(groupId, personCount));
    }

    public void sendPersonalRedPacket(Activity activity, String personId, int requestCode) {
        WebLauncher.openMenu(activity, RedPacketHelper.createPersonalMenu(personId));
    }
}
