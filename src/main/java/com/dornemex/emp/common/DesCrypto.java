/*
 * Turns a key string and a data string into Base64 DES ciphertext in one static call; LoginHelper
 * uses it to encrypt the password or verify code with the user name as key.
 */
package com.dornemex.emp.common;

import com.melvenix.android.util.Base642;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密工具类，用于登录链路 ({@link com.dornemex.emp.login.LoginHelper}) 中加密密码和验证码。
 * <p>
 * 加密参数：DES/CBC/PKCS5Padding，密钥和向量均取 key 的前8字节（不足补0）
 */
public final class DesCrypto {

    /**
     * 使用 DES 加密数据。
     *
     * @param key  加密密钥（用户名，取前8字节）
     * @param data 待加密数据
     * @return 加密后的 Base64 字符串，失败返回空字符串
     */
    public static String encryptDes(String key, String data) {
        String edesc = "";
        try {
            // Key "ab" (2 UTF-8 bytes) gives raw = 'a','b' followed by six zero bytes; a 10-byte
            // key keeps only its first 8, so two keys that share their first 8 bytes encrypt
            // alike.
            byte[] raw = new byte[8];
            byte[] secretBytes = key.getBytes("UTF-8");
            if (secretBytes.length < 8) {
                System.arraycopy(secretBytes, 0, raw, 0, secretBytes.length);
                for (int i = secretBytes.length; i < 8; i++) {
                    raw[i] = 0;
                }
            } else {
                System.arraycopy(secretBytes, 0, raw, 0, 8);
            }
            SecretKeySpec skey = new SecretKeySpec(raw, "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The same 8 raw bytes serve as both key and IV, so equal key and data always produce
            // the same output.
            cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(raw));
            byte[] edes = cipher.doFinal(data.getBytes("UTF-8"));
            edesc = Base642.encode(edes);
        } catch (Exception e) {
            // A null key or data also throws inside the try, so it ends in the empty result as
            // well.
            e.printStackTrace();
        }
        return edesc;
    }
}
