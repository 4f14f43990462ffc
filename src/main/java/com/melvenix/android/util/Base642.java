/*
 * Converts between bytes and Base64 text using the standard 64-character alphabet with '='
 * padding. encode wraps encodeTo, which turns each 3-byte group into four characters and adds
 * "\r\n" after every 60 output characters. decode wraps decodeTo, which reads four characters at a
 * time through decodeChar and writes up to three bytes to a stream.
 */
package com.melvenix.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 一些处理
 * 
 *
 */
public class Base642 {
	//全局数组
	static final char[] ALPHABET = 
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	/**
	 * 将原始数据编码为base64编码
	 */
	public static StringBuffer encodeTo (byte[]in, int iOff, int iLen, StringBuffer buffer) {
        // This is only a starting capacity for a new buffer, taken from the whole array rather
        // than iLen; the buffer grows as needed.
        int oDataLen = (in.length * 3) / 2; // 输出长度
        if( buffer == null )
        	buffer = new StringBuffer( oDataLen );
        int ip = iOff;
        int iEnd = iOff + iLen;
        int i = 0;
        //每三个字节作为一组
        while (ip <= iEnd - 3) {
	      	int i0 = in[ip++] & 0xff;
	      	int i1 = in[ip++] & 0xff;
	      	int i2 = in[ip++] & 0xff;
	      	int o0 = i0 >>> 2;
	      	int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
	      	int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
	      	int o3 = i2 & 0x3f;
	      	buffer.append(ALPHABET[o0]).append(ALPHABET[o1]).
	      	append(ALPHABET[o2]).append(ALPHABET[o3]);
        	//每15组(60个字符),追加一个换行符
	      	if(i++ >= 14){
	      		buffer.append("\r\n");
	      		i = 0;
        	} 
        }
        // Two leftover bytes give three characters plus "="; one leftover byte gives two plus
        // "==", e.g. the single byte 0x4D becomes "TQ==".
        if (ip == iEnd - 2) {
            int i0 = in[ip++] & 0xff;
            int i1 = in[ip++] & 0xff;
            buffer.append(ALPHABET[i0 >>> 2]).append( 
                         ALPHABET[((i0 & 3) << 4) | (i1 >>> 4)]).append( 
                         ALPHABET[((i1 & 0x0f) << 2)]).append("=");
        } else if (ip == iEnd - 1) {
            int i0 = in[ip++] & 0xff;
            buffer.append(ALPHABET[i0 >>> 2]).append( 
                         ALPHABET[((i0 & 3) << 4)]).append( 
                         "==");
        }
        return buffer;
    }
	/**
	 * 将base64编码的数据转为二进制数据
	 * @param data　base64编码数据
	 * @param writer　写入器
	 * @throws IOException
	 */
    public static void decodeTo (String data, OutputStream writer )
            throws IOException {
        byte decodeBuffer[] = new byte[3];
        int i0;
        int i;
        int len = data.length();
        // Whitespace is skipped only between 4-character groups, which matches where encodeTo puts
        // its breaks; the four characters of a group are read without skipping, and if fewer than
        // four remain, charAt throws.
        for (i = 0; i < len; ) {
            // Skip whitespace
            while (i < len && data.charAt(i) <= ' ')
                i++;
            // This will ensure we don't read the last
            // encoded value here.
            if (i == len) {
                break;
            }
            
        	i0 = (decodeChar(data.charAt(i++)) << 18) +
            (decodeChar(data.charAt(i++)) << 12);
        	i0 += (decodeChar(data.charAt(i++)) << 6);
        	i0 += decodeChar(data.charAt(i++));
            // Add the bits to the byte array.
            decodeBuffer[0] = (byte) (i0 >> 16); 
            writer.write( decodeBuffer[0] & 0xff );
            
            // '=' decodes to 0, so padding adds no bits; a '=' in third place ends after one byte,
            // and in fourth place after two.
            if (data.charAt(i-2) == '=') {
                break; 
            }
            decodeBuffer[1] = (byte) (i0 >> 8); 
            writer.write(decodeBuffer[1] & 0xff);
              
            if (data.charAt(i-1) == '=') {
                 break;
            }
            decodeBuffer[2] = (byte) (i0);
            writer.write(decodeBuffer[2] & 0xff);
        }
    }
    /**
     * 依据编码找到二进制中的相对应字节数
     * @param c
     * @return
     */
    
    static int decodeChar( char c ) {
        // 'A'-'Z' map to 0-25, 'a'-'z' to 26-51 and '0'-'9' to 52-61; for example 'a' gives
        // 97-97+26 = 26.
        if( c >= 'A' && c <= 'Z' )
            return ((int) c) - 65;
        else if( c >= 'a' && c <= 'z' )
            return ((int) c) - 97 + 26;
        else if( c >= '0' && c <= '9' )
            return ((int) c) - 48 + 26 + 26;
        else
            switch( c ) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
        	}   
    }
    
    /**
     * 将base64编码数据转为byte数组
     */
    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
        	decodeTo(s, bos);
        } catch (IOException e) {
            // The exception is rethrown unchecked so callers need no try block; the cause is not
            // kept.
            throw new RuntimeException();
        }
        return bos.toByteArray();
    }
    
    /**
     * 将二进制数据转为base64编码字符串
     */
    public static String encode(byte[] in){
    	return encodeTo(in, 0, in.length, null).toString();
    }
    
}
