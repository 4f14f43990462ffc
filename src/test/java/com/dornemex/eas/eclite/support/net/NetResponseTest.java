/*
 * Runs ShareInfoResponse.decode over UTF-8 bytes and checks the fields it fills. A success reply
 * fills url, desc and weixinDesc. A failure with errorCode 2 and an empty data string sets
 * isSessionTimeout, supplies a non-blank error and leaves url null. A reply that is not JSON
 * throws MessageException, and so does a reply that arrives after raiseException has marked the
 * response failed.
 */
package com.dornemex.eas.eclite.support.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornemex.eas.eclite.message.ShareInfoResponse;
import com.melvenix.android.util.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * The legacy network path hands the server's reply bytes to a response, which reads the shared
 * success/error fields and then its own "data".
 */
@RunWith(RobolectricTestRunner.class)
public class NetResponseTest {

    @Before
    public void setUp() {
        ResourceUtils.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Test replies are encoded as UTF-8, matching how the responses read them.
     */
    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void successfulReplyIsDecodedIntoTheResponse() throws Exception {
        ShareInfoResponse resp = new ShareInfoResponse();
        resp.decode(bytes("{\"success\":true,\"data\":{\"url\":\"http://localhost/s/1\",\"desc\":\"群分享\","
                + "\"weixinTitle\":\"标题\",\"weixinDesc\":\"说明\"}}"));

        assertTrue(resp.isOk());
        assertEquals("http://localhost/s/1", resp.url);
        assertEquals("群分享", resp.desc);
        assertEquals("说明", resp.weixinDesc);
    }

    @Test
    public void failureWithoutTextGetsAMessageAndNoBody() throws Exception {
        ShareInfoResponse resp = new ShareInfoResponse();
        // The failure reply carries no error text and an empty data string.
        resp.decode(bytes("{\"success\":false,\"errorCode\":2,\"data\":\"\"}"));

        assertFalse(resp.isOk());
        // errorCode 2 is what makes isSessionTimeout report true here.
        assertTrue(resp.isSessionTimeout());
        // The reply holds no message, so the test requires only that getError returns something
        // that is not blank after trimming.
        assertFalse(resp.getError().trim().isEmpty());
        // The empty data string leaves url at its default of null.
        assertNull(resp.url);
    }

    @Test
    public void unreadableOrFailedTransportRepliesThrow() {
        ShareInfoResponse notJson = new ShareInfoResponse();
        try {
            // An HTML body fails to parse as JSON, and the catch checks that the failure surfaces
            // as MessageException.
            notJson.decode(bytes("<html>502</html>"));
            fail("a reply that is not JSON must not decode");
        } catch (Exception e) {
            assertTrue(e instanceof MessageException);
        }

        ShareInfoResponse failed = new ShareInfoResponse();
        // raiseException marks the response failed before any bytes arrive, and decode must then
        // throw even on a valid success reply.
        failed.raiseException("timeout");
        try {
            failed.decode(bytes("{\"success\":true,\"data\":{\"url\":\"http://localhost/x\"}}"));
            fail("a response marked failed by the transport must not be parsed");
        } catch (Exception e) {
            assertTrue(e instanceof MessageException);
            // None of the reply is applied: url stays null and both status checks read false.
            assertNull(failed.url);
            assertFalse(failed.isOk());
            assertFalse(failed.isSessionTimeout());
        }
    }
}
