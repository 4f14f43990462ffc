package com.melvenix.android.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类: empty/blank tests, null-safe values and size formatting. The many names for the
 * same test are the names the callers use.
 */
public class StringUtils2 {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    protected StringUtils2() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isEmptyString(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isTextEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isEmptyOrNull(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNull(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isEmptyText(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNullOrBlank(CharSequence s) {
        return isBlank(s);
    }

    public static boolean isBlankString(CharSequence s) {
        return isBlank(s);
    }

    public static boolean isStickBlank(CharSequence s) {
        return isBlank(s);
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    /** Null, blank, or the literal "null" text. */
    public static boolean isEmptyStr(String s) {
        return isPlaceholder(s);
    }

    public static boolean hasContent(CharSequence s) {
        return !isBlank(s);
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toString().equals(b.toString());
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isValidText(CharSequence s) {
        return !isBlank(s);
    }

    /**
     * A blank id or the literal "null" that servers send for a missing id.
     */
    public static boolean isPlaceholder(String s) {
        return isBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String toSafeString(String s) {
        return nullToEmpty(s);
    }

    public static String safeString(String s) {
        return nullToEmpty(s);
    }

    /**
     * Null becomes "", and the text is put in Unicode NFC form so equal names compare equal.
     */
    public static String normalize(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFC);
    }

    /**
     * The text of an HTML fragment: tags dropped, common entities resolved, trimmed.
     */
    public static String extractContent(String html) {
        if (html == null) {
            return "";
        }
        return TAG.matcher(html).replaceAll("").replace("&nbsp;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isImagePath(String path) {
        if (isBlank(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the text is not a mainland mobile number (11 digits starting with 1).
     */
    public static boolean isInvalidPhoneNumber(String number) {
        return number == null || !PHONE.matcher(number.trim()).matches();
    }

    public static boolean isChineseChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * True when every character is Chinese.
     */
    public static boolean isChinese(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!isChineseChar(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsChinese(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (isChineseChar(s.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Letters, digits, spaces and the punctuation of English names only.
     */
    public static boolean isEnglishText(String s) {
        return s != null && s.matches("[A-Za-z0-9 .,'\\-]+");
    }

    /**
     * Neither a letter, a digit nor a Chinese character (a sort key that goes under "#").
     */
    public static boolean isSpecialChar(char c) {
        return !Character.isLetterOrDigit(c) && !isChineseChar(c);
    }

    /**
     * A line may end after this text when its last character does not cut a Latin word or a
     * number in two.
     */
    public static boolean canBreakLine(String s) {
        if (isEmpty(s)) {
            return false;
        }
        char c = s.charAt(s.length() - 1);
        return !(c < 128 && Character.isLetterOrDigit(c));
    }

    /**
     * Display length: a Chinese (full-width) character counts 2, any other counts 1.
     */
    public static int getTextLength(String s) {
        if (s == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            len += s.charAt(i) > 255 ? 2 : 1;
        }
        return len;
    }

    /**
     * Byte count as text ("512B", "1.5KB", "2.00MB", "1.20GB"); text that is not a number gives "0B".
     */
    public static String formatFileSize(String bytes) {
        long size;
        try {
            size = Long.parseLong(bytes == null ? "" : bytes.trim());
        } catch (NumberFormatException e) {
            return "0B";
        }
        return formatFileSize(size);
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    public static String formatBytes(long size) {
        return formatFileSize(size);
    }
}
