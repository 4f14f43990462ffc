package com.melvenix.android.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text checks and search highlighting.
 */
public final class TextUtil {
    /**
     * An "@name" mention typed in a message; group 1 is the name.
     */
    public static final Pattern MENTION_PATTERN = Pattern.compile("@([^@\\s]+)");

    private TextUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isDigits(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumeric(String text) {
        return isDigits(text);
    }

    /**
     * Digits only, and more than three of them (a keyword worth matching against phone numbers).
     */
    public static boolean isDigitsLongerThanThree(String text) {
        return isDigits(text) && text.length() > 3;
    }

    public static boolean isImageExtension(String ext) {
        if (ext == null) {
            return false;
        }
        String e = ext.toLowerCase(Locale.ROOT);
        if (e.startsWith(".")) {
            e = e.substring(1);
        }
        return e.equals("jpg") || e.equals("jpeg") || e.equals("png") || e.equals("gif")
                || e.equals("bmp") || e.equals("webp") || e.equals("heic") || e.equals("heif");
    }

    public static boolean containsIgnoreCase(String text, String key) {
        return text != null && key != null
                && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    /**
     * True when the list holds at least count items.
     */
    public static boolean hasEnoughItems(Collection<?> list, int count) {
        return list != null && list.size() >= count;
    }

    /**
     * The values as a quoted SQL list ('a','b'), quotes inside a value doubled; "" for none.
     */
    public static String joinQuoted(Collection<String> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (value == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append('\'').append(value.replace("'", "''")).append('\'');
            }
        }
        return sb.toString();
    }

    /**
     * The names mentioned with "@name" in the text, in order; null when there are none.
     */
    public static List<String> extractMentions(String text) {
        if (isEmpty(text)) {
            return null;
        }
        List<String> names = new ArrayList<>();
        Matcher matcher = MENTION_PATTERN.matcher(text);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names.isEmpty() ? null : names;
    }

    /**
     * The number with its country code: mainland (+86) numbers stay as they are, others become
     * "+code" followed by the number.
     */
    public static String formatPhoneNumber(String countryCode, String phone) {
        if (phone == null) {
            return null;
        }
        String code = countryCode == null ? "" : countryCode.trim().replace("+", "");
        if (code.isEmpty() || code.equals("86")) {
            return phone;
        }
        return "+" + code + phone;
    }

    /**
     * The text with the first occurrence of key (ignoring case) in the given colour.
     */
    public static SpannableString highlightFirst(String text, String key, int color) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (text != null && !isEmpty(key)) {
            int start = text.toLowerCase(Locale.ROOT).indexOf(key.toLowerCase(Locale.ROOT));
            if (start >= 0) {
                span.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    public static SpannableString highlightText(String text, String key, int color) {
        return highlightFirst(text, key, color);
    }

    /**
     * The text as HTML with target wrapped in a font tag of the given colour.
     */
    public static String replaceWithColorTag(String text, String target, int color) {
        if (text == null || isEmpty(target)) {
            return text;
        }
        String hex = String.format(Locale.US, "#%06X", color & 0xFFFFFF);
        return text.replace(target, "<font color='" + hex + "'>" + TextUtils.htmlEncode(target) + "</font>");
    }
}
