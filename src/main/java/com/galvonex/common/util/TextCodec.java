/*
 * Returns the path of a file Uri, or of a Uri with no scheme, directly without copying. Any other
 * Uri is streamed into cacheDir under its display name, falling back to its last path segment and
 * then to the current time in milliseconds. It returns the copy's absolute path, or null when the
 * Uri is null, cannot be opened or the copy fails.
 */
package com.galvonex.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a shared Uri into a local file path: a file Uri gives its path; a content Uri is copied
 * into the given folder under its display name.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static String getPath(Context context, Uri uri, String cacheDir) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is treated as a plain file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String name = displayName(context, uri);
        // A name built from the current time in milliseconds keeps the copy writable when no name
        // can be found.
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // cacheDir must not be null, because the File constructor throws NullPointerException on
        // null.
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A file already at this name is overwritten.
        File target = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static String getPathFromUri(Context context, Uri uri, String cacheDir) {
        return getPath(context, uri, cacheDir);
    }

    public static String uriToPath(Context context, Uri uri, String cacheDir) {
        return getPath(context, uri, cacheDir);
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getName drops any directory parts: "a/b.jpg" gives "b.jpg", so the copy lands
                // directly in cacheDir.
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException ignored) {
        }
        // Reached when the query fails or returns no row.
        String last = uri.getLastPathSegment();
        return last == null ? null : new File(last).getName();
    }
}
