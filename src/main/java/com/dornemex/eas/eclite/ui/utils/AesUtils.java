/*
 * Encrypts a string with AES and returns the result as Base64 text. encrypt turns the string into
 * UTF-8 bytes, and encryptAes pads them with zero bytes to a multiple of 16 and encrypts them with
 * a 16-byte key. encrypt then Base64-encodes the cipher bytes. A failure in either step is logged
 * and gives null.
 */
package com.dornemex.eas.eclite.ui.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

import java.util.Arrays;
import com.galvonex.log.Logger;

/** 数据加密 */
public class AesUtils {

    /** 加密 src: 待加密字符串 key：密钥 */
    public static String encrypt(String src, String key) {
        String encryptStr = null;
        try {
            // A null result from encryptAes makes the next steps throw, and the catch turns that
            // into a null return.
            byte[] data = encryptAes(src.getBytes("UTF-8"), key);
            byte[] encode = Base64.encodeBase64(data);
            encryptStr = new String(encode, "UTF-8");
        } catch (Exception e) {
            Logger.e("数据加密失败");
        }
        return encryptStr;
    }

    private static byte[] encryptAes(byte[] bytes, String key) {
        byte[] result = null;
        try {
            // 数据补长
            int zero = (16 - bytes.length % 16) % 16;
            byte[] src;
            // NoPadding below needs an input length that is a multiple of 16, so zero bytes are
            // appended first. For 20 bytes, (16 - 4) % 16 = 12 extra bytes, giving 32. A length
            // already divisible by 16, such as 32, gives 0, and the bytes are used as they are.
            if (zero != 0) {
                src = Arrays.copyOf(bytes, bytes.length + zero);
            } else {
                src = bytes;
            }

            // 密钥处理
            byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 16);
            // The key's UTF-8 bytes were cut or zero-filled to exactly 16, so AES runs with a
            // 128-bit key whatever the length of the key string.
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            result = cipher.doFinal(src);
        } catch (Exception e) {
            Logger.e("数据加密失败", e.getMessage());
        }
        // Null when any step threw; the exception message is logged.
        return result;
    }
}
