/*
 * Handles taps on red-packet messages whose id sits in a web page URL: the id is extracted and, if
 * present, the packet is grabbed in the hub's group with the entity's users, extension type and
 * template id.
 */
package com.galvonex.im.chat.adapter.action;

import android.text.TextUtils;

import com.melvenix.android.util.RedPacketHelper;
import com.galvonex.im.chat.entity.RedPacketMsgEntity;

public class RedPacketClickHandler {
    private ChatMsgClickHub hub;

    public RedPacketClickHandler(ChatMsgClickHub hub) {
        this.hub = hub;
    }

    public RedPacketActionListener clickListener = new RedPacketActionListener() {
        @Override
        public void onRedPacketClick(RedPacketMsgEntity entity) {
            String redId = RedPacketHelper.extractRedId(entity.webpageUrl);
            // A URL without a red id is ignored with no feedback.
            if (!TextUtils.isEmpty(redId)) {
                RedPacketHelper.grabRedPacket(hub.mActivity, 0, hub.chatData.groupId, redId
                        , entity, null, entity.users, entity.redpkgExtType, entity.redpkgTemplateId);
            }
        }
    };



    public interface RedPacketActionListener {
        void onRedPacketClick(RedPacketMsgEntity entity);
    }
}
