package com.dornemex.emp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Login sends the password DES-encrypted under the user name: the name's first 8 bytes, zero
 * padded, are key and IV, so the server can decrypt it with the name alone.
 */
@RunWith(RobolectricTestRunner.class)
public class DesCryptoTest {

    private static String decrypt(String name, String base64) throws Exception {
        byte[] raw = Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "DES"), new IvParameterSpec(raw));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    @Test
    public void passwordDecryptsWithTheUserNameAsKey() throws Exception {
        // A short name is padded with zeros, a long one cut at 8 bytes.
        assertEquals("密码pw123", decrypt("13800", DesCrypto.encryptDes("13800", "密码pw123")));
        assertEquals("secret", decrypt("13800138000", DesCrypto.encryptDes("13800138000", "secret")));
        assertEquals(DesCrypto.encryptDes("13800138000", "secret"), DesCrypto.encryptDes("13800138999", "secret"));
        assertNotEquals(DesCrypto.encryptDes("13800", "secret"), DesCrypto.encryptDes("13801", "secret"));
    }
}
