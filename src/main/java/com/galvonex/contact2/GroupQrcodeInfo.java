package com.galvonex.contact2;

import org.json.JSONObject;

/**
 * The invite link of a group's QR code: the same link data as any share link (url, description,
 * expiry and days left).
 */
public class GroupQrcodeInfo extends ShareLinkInfo {
    public GroupQrcodeInfo(JSONObject json) {
        super(json);
    }
}
