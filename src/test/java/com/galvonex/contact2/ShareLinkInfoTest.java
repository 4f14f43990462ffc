/*
 * Reads one server reply in two ways: through ShareLinkInfo's JSON constructor and through Gson
 * into GroupQrcodeInfo. Both must give the url, and both must give 6 valid days taken from
 * remainingValidDays. A null JSON object must leave the url null and the days at 0 without
 * throwing.
 */
package com.galvonex.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Inviting colleagues and a group's QR code: the invite link read from the server
 * reply, whether built from JSON (invite request) or by Gson (group QR code request).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkInfoTest {
    /**
     * The reply holds both desc and description. ShareLinkInfo's description must be "join us",
     * while GroupQrcodeInfo's getDesc must return "d". expireTime is larger than any int.
     */
    private static final String REPLY = "{\"url\":\"https://share.example/i/1\",\"desc\":\"d\","
            + "\"title\":\"t\",\"description\":\"join us\",\"errorCode\":5018,"
            + "\"remainingValidDays\":6,\"expireTime\":1700000000000,\"unlimited\":1}";

    @Test
    public void inviteReplyKeepsLinkDaysLeftAndErrorCode() throws Exception {
        ShareLinkInfo info = new ShareLinkInfo(new JSONObject(REPLY));
        assertEquals("https://share.example/i/1", info.url);
        assertEquals("https://share.example/i/1", info.getUrl());
        // The valid days are the remainingValidDays value of 6; they are not worked out from
        // expireTime.
        assertEquals(6, info.getValidDays());
        assertEquals(5018, info.errorCode);
        assertEquals("join us", info.description);
        // 1700000000000 is above Integer.MAX_VALUE, so the expected value must be a long literal.
        assertEquals(1700000000000L, info.getExpireTime());
    }

    @Test
    public void groupQrCodeReplyReadByGsonKeepsTheDaysLeft() {
        GroupQrcodeInfo info = new Gson().fromJson(REPLY, GroupQrcodeInfo.class);
        assertEquals("https://share.example/i/1", info.getUrl());
        assertEquals("d", info.getDesc());
        assertEquals(6, info.getValidDays());
    }

    @Test
    public void noReplyLeavesTheLinkEmpty() {
        // Passing null must leave the defaults in place: a null url and 0 days.
        ShareLinkInfo info = new ShareLinkInfo(null);
        assertNull(info.getUrl());
        assertEquals(0, info.getValidDays());
    }
}
