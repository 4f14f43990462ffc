/*
 * Converts color strings into Android color ints. One path takes four comma-separated decimal
 * channels in R,G,B,A order and rebuilds them as a #AARRGGBB string for Color.parseColor, throwing
 * IllegalArgumentException on bad input. The other path calls Color.parseColor directly and falls
 * back to a default instead of throwing.
 */
package com.galvonex.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.galvonex.log.Logger;

/**
 * 颜色解析工具类
 */

public final class ColorParser {

    /**
     * 从CSV（R,G,B,A）数据中解析ColorInt
     */
    public static int parseArgbCsv(String argbCsv) throws IllegalArgumentException {
        if (argbCsv == null) {
            throw new IllegalArgumentException("格式错误");
        }

        // Parts are not trimmed, so "255, 0, 0, 128" makes Integer.parseInt throw
        // NumberFormatException, which is itself an IllegalArgumentException. Traced example:
        // "255,0,0,128" becomes "#80ff0000".
        String[] colorArray = argbCsv.split(",");
        if (colorArray.length != 4) {
            throw new IllegalArgumentException("格式错误");
        }

        // A通道在最后，而parseColor需要#AARRGGBB，所以要放到最前面
        StringBuilder sb = new StringBuilder("#");
        sb.append(toHexByte(Integer.parseInt(colorArray[3])));// a
        for (int i = 0; i < colorArray.length - 1; i++) {
            sb.append(toHexByte(Integer.parseInt(colorArray[i])));
        }
        String rgbColorString = sb.toString();
        Log.d("ColorUtil", "颜色解析成功 [" + argbCsv + "] => " + rgbColorString);


        try {
            return Color.parseColor(rgbColorString);
        } catch (Exception e) {
            Logger.e("ColorUtil", rgbColorString + "不能解析成Color", e);
            throw new IllegalArgumentException(rgbColorString + "不能解析成Color", e);
        }

    }

    public static int parseColorOrDefault(String colorStr, int defaultColor) {
        if (TextUtils.isEmpty(colorStr)) {
            return defaultColor;
        }

        try {
            return Color.parseColor(colorStr);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultColor;
        }
    }

    private static String toHexByte(int intValue) {
        StringBuilder sb = new StringBuilder();
        // A single hex digit is padded so each channel takes two characters, e.g. 10 becomes "0a".
        String hexStr = Integer.toHexString(intValue);
        if (hexStr.length() == 1) {
            sb.append("0");
        }
        sb.append(hexStr);
        return sb.toString();
    }

}
