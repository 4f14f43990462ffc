/*
 * Hex-encodes the MD5 digest of a string's default-charset bytes into 32 uppercase characters;
 * null input yields "" and a digest failure yields null.
 */
package com.galvonex.utils;

import java.security.MessageDigest;

public class Md5Utils {
	public final static String MD5(String s) {
		if (s == null) {
			return "";
		}
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// >>> binds tighter than &, so this is (byte0 >>> 4) & 0xf; the mask drops the
				// sign-extension bits, e.g. byte -1 (0xFF) gives "F" then "F".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
