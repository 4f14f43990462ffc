package com.galvonex.account.login.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvonex.common.util.Md5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log in with an SMS code: the request that asks for the code sends the uuid and the token
 * only as digests, and goes to the code-login path of the open server.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCodeLoginRequestTest {

    @Test
    public void bodyCarriesDigestsNotThePlainUuidAndToken() throws Exception {
        SendCodeLoginRequest request = new SendCodeLoginRequest();
        request.uuid = "device-1";
        request.token = "tok";
        request.key = "k9";
        request.phone = "13800000000";
        request.codeId = "c1";
        request.code = "4321";

        JSONObject body = request.getJsonBody();

        assertEquals(Md5Utils.encryptMD5ToString("device-1"), body.getString("uuidKey"));
        assertEquals(Md5Utils.encryptMD5ToString("tokk9"), body.getString("token"));
        assertFalse(body.has("uuid"));
        assertFalse(body.toString().contains("device-1"));
        assertEquals("13800000000", body.getString("phone"));
        assertEquals("4321", body.getString("code"));
    }

    @Test
    public void isASignedJsonRequestToTheCodeLoginPath() {
        SendCodeLoginRequest request = new SendCodeLoginRequest();
        assertEquals("/openaccess/newrest/sendMsgByCodeLogin", request.getFullPath());
        assertEquals(3, request.getType());
        assertTrue(request.isJsonBody());
    }
}
