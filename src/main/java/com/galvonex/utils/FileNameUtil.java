package com.galvonex.utils;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.melvenix.android.domain.KdFileInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File names of downloads: from a Content-Disposition header, or guessed from the url and mime
 * type when the header names none.
 */
public final class FileNameUtil {
    private static final Pattern FILENAME = Pattern.compile(
            "filename\\*?\\s*=\\s*(?:[\\w-]+'[\\w-]*')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private FileNameUtil() {
    }

    /** The name in {@code attachment; filename="a.pdf"}; null when there is none. */
    public static String getFileNameFromDisposition(String contentDisposition) {
        if (TextUtils.isEmpty(contentDisposition)) {
            return null;
        }
        Matcher matcher = FILENAME.matcher(contentDisposition);
        String name = null;
        while (matcher.find()) {
            // A later filename* (RFC 5987) wins over a plain filename.
            name = matcher.group(1).trim();
            String prefix = contentDisposition.substring(matcher.start(), matcher.start(1));
            if (prefix.indexOf('*') >= 0) {
                name = decodeExtended(prefix, name);
            }
        }
        return TextUtils.isEmpty(name) ? null : name;
    }

    /** Percent-decodes an extended (RFC 5987) value in the charset its prefix names; UTF-8 by default. */
    private static String decodeExtended(String prefix, String value) {
        int eq = prefix.indexOf('=');
        int quote = prefix.indexOf('\'', eq);
        String charset = quote > eq ? prefix.substring(eq + 1, quote).trim() : "";
        if (charset.isEmpty()) {
            charset = "UTF-8";
        }
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** The extension after the last dot, without the dot; "" when there is none. */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1);
    }

    /** Sets the name and extension of a web download on the file info. */
    public static void applyFileInfo(String mimeType, String url, String contentDisposition, KdFileInfo fileInfo) {
        String name = getFileNameFromDisposition(contentDisposition);
        if (TextUtils.isEmpty(name)) {
            name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }
        fileInfo.setFileName(name);
        fileInfo.setFileExt(getFileExtension(name));
    }
}
