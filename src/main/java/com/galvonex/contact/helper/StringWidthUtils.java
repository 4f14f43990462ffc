package com.galvonex.contact.helper;

import android.text.TextUtils;

public class StringWidthUtils {
    public static int getDisplayWidth(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        int width = 0;
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '\u0391' && c <= '\uffe5') {
                width += 2;
            } else if (c >= '\u0000' && c <= '\u0390') {
                width++;
            }
        }
        return width;
    }
}
